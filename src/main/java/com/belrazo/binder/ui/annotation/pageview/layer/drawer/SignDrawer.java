package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

/**
 * Places e-sign fields on a page. A new field is SIGN_WIDTH by SIGN_HEIGHT page units, which is
 * also the smallest a field can be resized to (times the page scale).
 */
public class SignDrawer {
    public static final float SIGN_WIDTH = 80;
    public static final float SIGN_HEIGHT = 24;
}
