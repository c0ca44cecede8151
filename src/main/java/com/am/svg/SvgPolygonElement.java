package com.am.svg;

/**
 * A polygon element: a polyline whose last point joins its first.
 */
public class SvgPolygonElement extends SvgPolylineElement {

    @Override
    protected void generatePath() {
        super.generatePath();
        if (mPoints.length >= 2) {
            mPath.close();
        }
    }
}
