package com.belrazo.binder.model;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

/**
 * Turns the reply to a download request into the listener's local file path. A failed download
 * completes with a null path, so the listener is always called once.
 */
public class DownloadAdapter implements MxBinderSdk.OnResponseListener {
    private static final String TAG = "DownloadAdapter";
    private final String key;
    private final EntityBase.OnDownloadListener listener;

    public DownloadAdapter(String key, EntityBase.OnDownloadListener listener) {
        this.key = key;
        this.listener = listener;
    }

    @Override
    public void onResponse(JsonResponse response, String requestId) {
        if (listener == null) {
            return;
        }
        String path = null;
        JsonResponseData data = response.isRequestSuccess() ? response.getDatas() : null;
        if (data != null) {
            path = data.stringValueWithKey("path");
        } else {
            Log.w(TAG, "download {} failed: {}", key, response.getErrorDescription());
        }
        listener.onComplete(requestId, path);
    }
}
