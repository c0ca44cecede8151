package com.am.svg;

import java.util.ArrayList;
import java.util.List;

/**
 * A g element: the elements it holds. A group has no shape of its own, so its path stays empty.
 */
public class SvgGroupElement extends SvgElement {
    private List<SvgElement> mChildrens = new ArrayList<>();

    public List<SvgElement> getChildrens() {
        return mChildrens;
    }

    public void setChildens(List<SvgElement> childrens) {
        mChildrens = childrens;
    }

    @Override
    protected void generatePath() {
        mPath.reset();
    }
}
