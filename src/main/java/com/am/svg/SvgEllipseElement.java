/*
 * Holds an ellipse's centre and two radii and rebuilds the path as a clockwise oval.
 */
package com.am.svg;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * An ellipse element: centre cx, cy and radii rx, ry.
 */
public class SvgEllipseElement extends SvgElement {
    private float mCx;
    private float mCy;
    private float mRx;
    private float mRy;

    public void setCx(float cx) {
        mCx = cx;
    }

    public void setCy(float cy) {
        mCy = cy;
    }

    public void setRx(float rx) {
        mRx = rx;
    }

    public void setRy(float ry) {
        mRy = ry;
    }

    @Override
    protected void generatePath() {
        mPath.reset();
        // The oval's bounding box spans centre minus radius to centre plus radius: cx 10 with rx 4
        // gives left 6, right 14.
        mPath.addOval(new RectF(mCx - mRx, mCy - mRy, mCx + mRx, mCy + mRy), Path.Direction.CW);
    }
}
