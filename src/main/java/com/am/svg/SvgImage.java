/*
 * Holds a parsed document's width, height and the elements added to it, kept in the order
 * addElement receives them.
 */
package com.am.svg;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed SVG document: its size and its top-level elements, in document order.
 */
public class SvgImage {
    private float mWidth;
    private float mHeight;
    private final List<SvgElement> mElements = new ArrayList<>();

    public void setWidth(float width) {
        mWidth = width;
    }

    public float getWidth() {
        return mWidth;
    }

    public void setHeight(float height) {
        mHeight = height;
    }

    public float getHeight() {
        return mHeight;
    }

    public void addElement(SvgElement element) {
        mElements.add(element);
    }

    public List<SvgElement> getElements() {
        // Returns the live list, so changes to it change this image's elements.
        return mElements;
    }
}
