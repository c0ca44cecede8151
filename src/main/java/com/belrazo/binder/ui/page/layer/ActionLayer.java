/*
 * A frame layout that inflates the top-layer layout into itself and keeps its progress bar, so
 * callers can show it, hide it or set its value against a maximum. Every constructor inflates
 * through initView, so the bar exists before any other method is called.
 */
package com.belrazo.binder.ui.page.layer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belrazo.core.R;

public class ActionLayer extends FrameLayout {
	private ProgressBar progressBar;

	public ActionLayer(Context context) {
		super(context);
		initView();
	}

	public ActionLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ActionLayer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ActionLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_top_layer, this);
		progressBar = super.findViewById(R.id.progress);
	}

	public void showProgress() {
		progressBar.setVisibility(VISIBLE);
	}

	/**
	 * INVISIBLE rather than GONE keeps the bar's space in the layout, so hiding it does not shift
	 * other children.
	 */
	public void hideProgress() {
		progressBar.setVisibility(INVISIBLE);
	}

	public void setProgress(int progress, int max) {
		// The maximum is set first so the new progress is measured against the new maximum and not
		// clamped to the old one.
		progressBar.setMax(max);
		progressBar.setProgress(progress);
	}
}
