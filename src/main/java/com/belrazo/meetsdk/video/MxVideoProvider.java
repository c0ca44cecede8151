/*
 * A VideoProvider that also exposes its AVProvider and accepts a listener that is called with the
 * provider when its video leaves.
 */
package com.belrazo.meetsdk.video;

import androidx.annotation.NonNull;

import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.mxvideo.AVProvider;

public interface MxVideoProvider extends VideoProvider {

    void setOnLeftListener(final OnVideoLeftListener leftListener);

    AVProvider getAvProvider();

    interface OnVideoLeftListener {
        void onVideoLeft(@NonNull final VideoProvider videoProvider);
    }
}
