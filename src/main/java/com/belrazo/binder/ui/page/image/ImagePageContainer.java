package com.belrazo.binder.ui.page.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.page.layer.ActionLayer;

/**
 * Page whose background is drawn by its annotation view, with an ActionLayer on top for progress.
 * Pinch zooms the page and double tap zooms in by 2 (or back out to the whole page); subclasses
 * hear of both through onScaleEnd and onDoubleTapped.
 */
public class ImagePageContainer extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {
	private static final float DOUBLE_TAP_ZOOM = 2f;

	protected PageAnnotationView mAnnotationView;

	private ActionLayer mActionLayer;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public ImagePageContainer(Context context) {
		super(context);
		setupViews();
	}

	public ImagePageContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews();
	}

	public ImagePageContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupViews();
	}

	private void setupViews() {
		mAnnotationView = new PageAnnotationView(getContext());
		addView(mAnnotationView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mActionLayer = new ActionLayer(getContext());
		addView(mActionLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mScaleDetector = new ScaleGestureDetector(getContext(), this);
		mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mAnnotationView.getZoom() > 1f) {
					mAnnotationView.resetZoom();
				} else {
					mAnnotationView.zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				}
				onDoubleTapped();
				return true;
			}
		});
	}

	public void showProgress() {
		mActionLayer.showProgress();
	}

	public void hideProgress() {
		mActionLayer.hideProgress();
	}

	/**
	 * Whether the annotation view has a background to show.
	 */
	public boolean isShowBackground() {
		return mAnnotationView.getBackgroundBitmap() != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * Called after a double tap has changed the zoom.
	 */
	protected void onDoubleTapped() {
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		mAnnotationView.zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
		return true;
	}

	/**
	 * Called when a pinch ends, with the zoom it set.
	 */
	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}
}
