/*
 * Holds a segment's two endpoints and rebuilds the path as that one open line.
 */
package com.am.svg;

/**
 * A line element from x1, y1 to x2, y2.
 */
public class SvgLineElement extends SvgElement {
    private float mX1;
    private float mY1;
    private float mX2;
    private float mY2;

    public void setX1(float x1) {
        mX1 = x1;
    }

    public void setY1(float y1) {
        mY1 = y1;
    }

    public void setX2(float x2) {
        mX2 = x2;
    }

    public void setY2(float y2) {
        mY2 = y2;
    }

    @Override
    protected void generatePath() {
        mPath.reset();
        // moveTo then lineTo makes a single open segment with nothing to fill.
        mPath.moveTo(mX1, mY1);
        mPath.lineTo(mX2, mY2);
    }
}
