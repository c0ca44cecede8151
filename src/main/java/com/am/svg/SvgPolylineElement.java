package com.am.svg;

/**
 * A polyline element: its points as x, y pairs.
 */
public class SvgPolylineElement extends SvgElement {
    protected float[] mPoints = new float[0];

    public void setPoints(float[] points) {
        mPoints = points;
    }

    /**
     * A trailing odd coordinate is left out.
     */
    @Override
    protected void generatePath() {
        mPath.reset();
        for (int i = 0; i + 1 < mPoints.length; i += 2) {
            if (i == 0) {
                mPath.moveTo(mPoints[i], mPoints[i + 1]);
            } else {
                mPath.lineTo(mPoints[i], mPoints[i + 1]);
            }
        }
    }
}
