package com.am.svg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An e-sign field as it is drawn while nothing is signed into it: a round-cornered box tinted
 * and outlined in the field color. Selected, it is outlined in its branding color and shows its
 * resize handle, the top right corner.
 */
public class SvgSignElement extends SvgElement {
    /** Alpha of the tint inside the box. */
    private static final int TINT_ALPHA = 0x33;

    private float mX;
    private float mY;
    private float mWidth;
    private float mHeight;
    private final int mFieldColor;
    private int mBrandingColor;

    public SvgSignElement(int fieldColor) {
        mFieldColor = fieldColor;
        mBrandingColor = fieldColor;
    }

    public void setX(float x) {
        mX = x;
    }

    public void setY(float y) {
        mY = y;
    }

    public void setWidth(float width) {
        mWidth = width;
    }

    public void setHeight(float height) {
        mHeight = height;
    }

    public void setBrandingColor(int brandingColor) {
        mBrandingColor = brandingColor;
    }

    public RectF getBounds() {
        return new RectF(mX, mY, mX + mWidth, mY + mHeight);
    }

    public void translate(float deltaX, float deltaY) {
        mX += deltaX;
        mY += deltaY;
        generatePath();
    }

    @Override
    protected void generatePath() {
        mPath.reset();
        mPath.addRect(getBounds(), Path.Direction.CW);
    }

    public List<PointF> getHandles() {
        List<PointF> list = new ArrayList<>();
        list.add(new PointF(mX + mWidth, mY));
        return list;
    }

    public void draw(Canvas canvas) {
        float corner = corner();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mFieldColor);
        paint.setAlpha(TINT_ALPHA);
        canvas.drawRoundRect(getBounds(), corner, corner, paint);
        canvas.drawRoundRect(getBounds(), corner, corner, outline(mFieldColor));
    }

    /**
     * The box, the outline in the branding color and, except at sign stage 3, where fields are
     * not resized, the resize handle.
     */
    public void drawSelected(Canvas canvas) {
        draw(canvas);
        float corner = corner();
        canvas.drawRoundRect(getBounds(), corner, corner, outline(mBrandingColor));
        if (AnnotationDataMgr.getInstance().getSignStage() != 3) {
            Bitmap b = BitmapFactory.decodeResource(AnnotationDataMgr.getInstance().getResources(), R.drawable.resize_handler);
            for (PointF p : getHandles()) {
                canvas.drawBitmap(b, p.x - b.getWidth() / 2f, p.y - b.getHeight() / 2f, null);
            }
        }
    }

    private static float corner() {
        return AnnotationDataMgr.getInstance().getResources().getDimensionPixelSize(R.dimen.e_sign_field_default_corner);
    }

    private static Paint outline(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AnnotationDataMgr.getInstance().getDensity());
        paint.setColor(color);
        return paint;
    }
}
