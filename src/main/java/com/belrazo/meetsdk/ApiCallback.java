package com.belrazo.meetsdk;

import androidx.annotation.NonNull;

import com.belrazo.meetsdk.error.SessionError;

/**
 * Result of one asynchronous meeting call: exactly one of the two methods is called.
 */
public interface ApiCallback<T> {
    void onCompleted(T result);

    void onFailed(@NonNull SessionError error);
}
