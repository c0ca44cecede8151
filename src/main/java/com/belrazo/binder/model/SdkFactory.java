package com.belrazo.binder.model;

import com.belrazo.isdk.MxBinderSdk;

/**
 * The one way own code reaches the binder SDK core.
 */
public final class SdkFactory {

    private SdkFactory() {
    }

    public static MxBinderSdk getBinderSdk() {
        return MxBinderSdk.getInstance();
    }
}
