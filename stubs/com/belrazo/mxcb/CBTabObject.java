// Stand-in for a tab of the co-browse engine (com.belrazo.mxcb), which drives remote browsers and
// can't be had here: a tab is known by its index.
package com.belrazo.mxcb;

public class CBTabObject {
    private final int index;
    private final String url;

    CBTabObject(int index, String url) {
        this.index = index;
        this.url = url;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        return "CBTabObject{index=" + index + ", url=" + url + "}";
    }
}
