/*
 * Keeps an image's box and href; the path it builds is only the box's clockwise rectangle.
 */
package com.am.svg;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * An image element: the picture its href names, placed in x, y, width, height.
 */
public class SvgImageElement extends SvgElement {
    private float mX;
    private float mY;
    private float mWidth;
    private float mHeight;
    private String mHref;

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

    public void setHref(String href) {
        mHref = href;
    }

    public String getHref() {
        return mHref;
    }

    @Override
    protected void generatePath() {
        mPath.reset();
        // Right and bottom edges are x plus width and y plus height; the href plays no part in the
        // shape.
        mPath.addRect(new RectF(mX, mY, mX + mWidth, mY + mHeight), Path.Direction.CW);
    }
}
