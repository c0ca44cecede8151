package com.belrazo.meetsdk.error;

/**
 * An error of a meeting session, reported to ApiCallback.onFailed and to connection listeners.
 */
public interface SessionError {
    int getErrorCode();

    String getErrorDescription();
}
