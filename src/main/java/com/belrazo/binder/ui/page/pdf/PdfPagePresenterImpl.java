package com.belrazo.binder.ui.page.pdf;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.util.Log;

import java.util.UUID;

/**
 * Downloads the page's PDF (its "vector" property) through the binder SDK when the view is created
 * and shows it there with the page's "rotate" property. A download that completes after the view
 * is destroyed is dropped.
 */
public class PdfPagePresenterImpl implements PdfPagePresenter {
	private static final String TAG = "PdfPagePresenterImpl";
	private static final String KEY_VECTOR = "vector";
	private static final String KEY_ROTATE = "rotate";

	private BinderPage mPage;
	private PdfPageView mView;

	@Override
	public void initialize(BinderPage page) {
		mPage = page;
	}

	@Override
	public void onViewCreate(PdfPageView view) {
		mView = view;
		if (mPage == null) {
			Log.w(TAG, "onViewCreate(), no page");
			return;
		}
		final int rotation = mPage.getPropertyIntValue(KEY_ROTATE);
		mPage.getPropertyValueAsync(KEY_VECTOR, UUID.randomUUID().toString(),
				new DownloadAdapter(KEY_VECTOR, new EntityBase.OnDownloadListener() {
					@Override
					public void onComplete(String requestId, String path) {
						Log.d(TAG, "onComplete(), requestId={}, path={}", requestId, path);
						if (mView != null) {
							mView.showBackground(path, rotation);
						}
					}
				}));
	}

	@Override
	public void onViewDestroy() {
		mView = null;
	}

	@Override
	public void cleanup() {
		mPage = null;
	}
}
