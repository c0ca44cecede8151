/*
 * Shows page 0 of a PDF as the annotation view's background and renders it again at a larger size
 * when the user zooms. showBackground opens the file through the reader and asks for a render.
 * Rendering waits for the first non-zero view size, runs on an AsyncTask and hands the bitmap,
 * with its rotation, to mAnnotationView. A double tap or the end of a scale gesture renders again
 * at the size the annotation view asks for, up to 4000 pixels per side. Attaching builds the
 * presenter from a BinderPage tag; detaching cancels a running render, drops the presenter, clears
 * the background and closes the reader.
 */
package com.belrazo.binder.ui.page.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;

import androidx.annotation.RequiresApi;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.util.Log;

public class PdfPageContainer extends ImagePageContainer implements PdfPageView {
	private static final String TAG = "PdfPageContainer";

	private PdfReader reader;

	private PdfPagePresenter presenter;

	/**
	 * The last non-zero size this view received, used as the base render size.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;
	/**
	 * Size of the latest render request, which reRender compares with its cap.
	 */
	private int renderWidth = 0;
	private int renderHeight = 0;
	private int rotation = 0;
	/**
	 * Result of the last open; renderBitmap does nothing while it is false.
	 */
	private boolean isPdfOpened = false;
	private AsyncTask<Void, Void, Bitmap> renderTask;
	private String path;


	public PdfPageContainer(Context context, boolean reDraw) {
		super(context);
		init();
	}

	public PdfPageContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PdfPageContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void render() {
		Log.d(TAG, "render()");
		// Records the base render size, which reRender later replaces with the zoomed size.
		renderWidth = viewWidth;
		renderHeight = viewHeight;
		renderBitmap(viewWidth, viewHeight, true, true);
	}

	/**
	 * The guards run in order: no annotation view, no open file or a non-positive size each end
	 * the call with no task started.
	 */
	private void renderBitmap(int width, int height, boolean clearBeforeDraw, boolean showProgress) {

		if (mAnnotationView == null) {
			Log.w(TAG, "render(), <mAnnotationView> is null!");
			return;
		}
		if(!isPdfOpened){
			Log.w(TAG, "Pdf file not open");
			return;
		}
		// No render until the view has a size; onSizeChanged calls render once the first non-zero
		// size arrives.
		if (width <= 0 || height <= 0) {
			return;
		}
		if (showProgress) {
			showProgress();
		}
		// Only one render runs at a time; a request made while one is running is dropped, not
		// queued.
		if (renderTask != null && renderTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		renderTask = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... voids) {
				Log.i(TAG, "doInBackground createBitmap width=" + width + " ,height=" + height);

				if (width > 0 && height > 0) {
					// Always page index 0 at the requested pixel size.
					return reader.getBitmap(0, width, height);
				}
				return null;
			}

			@RequiresApi(api = Build.VERSION_CODES.KITKAT)
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				super.onPostExecute(bitmap);
				hideProgress();
				// A missing or recycled bitmap clears the background instead of drawing it.
				if (bitmap == null || bitmap.isRecycled()) {
					Log.w(TAG, "render(), <bitmap> is null or recycled!");
					mAnnotationView.showBackground(null);
				} else {
					mAnnotationView.showBackground(bitmap, rotation, clearBeforeDraw);
				}
				// If the view was detached while the task ran, the reader is closed here.
				// isAttachedToWindow exists only from KitKat, so on older platforms the resulting
				// NoSuchMethodError is caught.
				try {
					if (!isAttachedToWindow()) {
						Log.d(TAG, "isAttachedToWindow====false");
						if (reader != null) {
							reader.close();
						}
					} else {
						Log.d(TAG, "isAttachedToWindow====TRUE");
					}
				} catch (NoSuchMethodError e) {
					e.printStackTrace();
				}
			}
		};
		renderTask.execute();
	}

	private void reRender() {
		Log.d(TAG, "reRender()");

		// Once either side has reached the cap, no further zoom renders are made. For example, a
		// requested 5000x3000 becomes 4000x3000, and the next call returns here at once.
		if (renderWidth == 4000 || renderHeight == 4000) {
			return;
		}
		// Index 0 is the width and index 1 the height that the annotation view wants.
		int[] realValues = mAnnotationView.getBitmapSizeForPDFRender();
		renderWidth = Math.min(4000, realValues[0]);
		renderHeight = Math.min(4000, realValues[1]);
		renderBitmap(renderWidth, renderHeight, false, false);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only the first non-zero size triggers a render; later sizes just update the size used by
		// the next render.
		if (viewWidth == 0 && viewHeight == 0 && w > 0 && h > 0) {
			viewWidth = w;
			viewHeight = h;
			if (!TextUtils.isEmpty(path)) {
				render();
			} else if (mAnnotationView != null) {
				mAnnotationView.showBackground(null);
			}
		} else if (w > 0 && h > 0) {
			viewWidth = w;
			viewHeight = h;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		Log.d(TAG, "onAttachedToWindow()");

		// A detach drops the presenter, so a view attached again gets a new one.
		if (presenter == null) {
			presenter = new PdfPagePresenterImpl();
		}
		Object tag = super.getTag();
		// The presenter is initialised with the page before onViewCreate, so it has its data when
		// the view is bound.
		if (tag instanceof BinderPage) {
			presenter.initialize((BinderPage) tag);
		}

		presenter.onViewCreate(this);

		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		Log.d(TAG, "onDetachedFromWindow(), mReader={}, isPdfOpened={}", reader, isPdfOpened);

		if (renderTask != null && renderTask.getStatus() == AsyncTask.Status.RUNNING) {
			// Passing true lets the background render be interrupted.
			renderTask.cancel(true);
		}

		if (presenter != null) {
			presenter.onViewDestroy();
			presenter.cleanup();
			presenter = null;
		}

		if (mAnnotationView != null) {
			mAnnotationView.showBackground(null);
		}

		super.onDetachedFromWindow();

		// Closed only after a successful open, and after the parent class has finished detaching.
		if (reader != null && isPdfOpened) {
			reader.close();
		}
	}

	@Override
	public void showBackground(String filepath, int rotation) {
		Log.d(TAG, "showBackground()");

		this.rotation = rotation;
		this.path = filepath;
		// Opened with no password; 0 from open means success. With an empty path, isPdfOpened
		// keeps its previous value.
		if(!TextUtils.isEmpty(path) && reader != null) {
			isPdfOpened = (0 == reader.open(path, null));// 0 is success.
		}else{
			Log.w(TAG, "path is null");
		}

		if (mAnnotationView != null) {
			mAnnotationView.showBackground(null);
		}

		// If the view has no size yet this render ends early, and onSizeChanged renders once a
		// size arrives.
		render();
	}

	protected void init() {
		// Each constructor calls this, so reader and presenter exist before the view is attached.
		reader = new BartekscPdfReader(getContext());
		Log.d(TAG, "init(), mReader={}", reader);
		presenter = new PdfPagePresenterImpl();
	}


	@Override
	public boolean isShowBackground() {
		return false;
	}

	@Override
	protected void onDoubleTapped() {
		reRender();
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		reRender();
	}
}
