/*
 * Holds a circle's centre and radius and rebuilds the path as one clockwise circle.
 */
package com.am.svg;

import android.graphics.Path;

/**
 * A circle element: centre cx, cy and radius r.
 */
public class SvgCircleElement extends SvgElement {
    private float mCx;
    private float mCy;
    private float mR;

    public void setCx(float cx) {
        mCx = cx;
    }

    public void setCy(float cy) {
        mCy = cy;
    }

    public void setR(float r) {
        mR = r;
    }

    @Override
    protected void generatePath() {
        // Reset first so a rebuild replaces the old circle instead of adding another.
        mPath.reset();
        mPath.addCircle(mCx, mCy, mR, Path.Direction.CW);
    }
}
