package com.am.svg;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * A rect element: x, y, width, height and corner radii rx, ry.
 */
public class SvgRectElement extends SvgElement {
    private float mX;
    private float mY;
    private float mWidth;
    private float mHeight;
    private float mRx;
    private float mRy;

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

    public void setRx(float rx) {
        mRx = rx;
    }

    public void setRy(float ry) {
        mRy = ry;
    }

    /**
     * As in SVG, a radius given on one axis only applies to both.
     */
    @Override
    protected void generatePath() {
        mPath.reset();
        RectF rect = new RectF(mX, mY, mX + mWidth, mY + mHeight);
        float rx = mRx > 0 ? mRx : mRy;
        float ry = mRy > 0 ? mRy : mRx;
        if (rx > 0) {
            mPath.addRoundRect(rect, rx, ry, Path.Direction.CW);
        } else {
            mPath.addRect(rect, Path.Direction.CW);
        }
    }
}
