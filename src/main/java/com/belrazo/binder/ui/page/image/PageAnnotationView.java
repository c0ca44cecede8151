package com.belrazo.binder.ui.page.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Annotation view of a page: draws the page's background bitmap turned by the page's rotation and
 * stretched to fill the view, then magnified by the zoom its container sets (1 = the whole page).
 */
public class PageAnnotationView extends View {
	private static final float MAX_ZOOM = 4f;

	private Bitmap mBackground;
	private int mRotation;
	private float mZoom = 1f;
	private final Matrix mZoomMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public PageAnnotationView(Context context) {
		super(context);
	}

	public PageAnnotationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showBackground(Bitmap bitmap) {
		showBackground(bitmap, 0, true);
	}

	/**
	 * Shows bitmap turned clockwise by rotation degrees. With clear, the view starts afresh at zoom
	 * 1; without it, the bitmap takes the place of the one shown at the current zoom (a sharper
	 * render of the same page).
	 */
	public void showBackground(Bitmap bitmap, int rotation, boolean clear) {
		mBackground = bitmap;
		mRotation = ((rotation % 360) + 360) % 360;
		if (clear) {
			resetZoom();
		}
		invalidate();
	}

	public Bitmap getBackgroundBitmap() {
		return mBackground;
	}

	/**
	 * The size, in the bitmap's own orientation, at which the page is drawn now: a bitmap rendered
	 * at this size is drawn pixel for pixel.
	 */
	public int[] getBitmapSizeForPDFRender() {
		int width = Math.round(getWidth() * mZoom);
		int height = Math.round(getHeight() * mZoom);
		return mRotation % 180 == 0 ? new int[]{width, height} : new int[]{height, width};
	}

	public float getZoom() {
		return mZoom;
	}

	/**
	 * Zooms by factor about (focusX, focusY), kept between 1 and MAX_ZOOM; the page keeps covering
	 * the whole view.
	 */
	public void zoomBy(float factor, float focusX, float focusY) {
		float zoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * factor));
		float scale = zoom / mZoom;
		mZoom = zoom;
		mZoomMatrix.postScale(scale, scale, focusX, focusY);
		RectF page = new RectF(0, 0, getWidth(), getHeight());
		mZoomMatrix.mapRect(page);
		float dx = page.left > 0 ? -page.left : Math.max(0, getWidth() - page.right);
		float dy = page.top > 0 ? -page.top : Math.max(0, getHeight() - page.bottom);
		mZoomMatrix.postTranslate(dx, dy);
		invalidate();
	}

	public void resetZoom() {
		mZoom = 1f;
		mZoomMatrix.reset();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBackground == null || mBackground.isRecycled()) {
			return;
		}
		float bw = mBackground.getWidth();
		float bh = mBackground.getHeight();
		boolean turned = mRotation % 180 != 0;
		float rw = turned ? bh : bw;
		float rh = turned ? bw : bh;
		mDrawMatrix.setRotate(mRotation, bw / 2, bh / 2);
		mDrawMatrix.postTranslate((rw - bw) / 2, (rh - bh) / 2);
		mDrawMatrix.postScale(getWidth() / rw, getHeight() / rh);
		mDrawMatrix.postConcat(mZoomMatrix);
		canvas.drawBitmap(mBackground, mDrawMatrix, mPaint);
	}
}
