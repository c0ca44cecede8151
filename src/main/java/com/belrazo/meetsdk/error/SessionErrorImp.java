/*
 * Immutable SessionError value holding a numeric code and a description. fromCBErrorCode builds
 * one from a co-browse engine error code, keeping the engine's number and naming the enum constant
 * in the text, and toString prints both fields for logs.
 */
package com.belrazo.meetsdk.error;

import androidx.annotation.NonNull;

import com.belrazo.mxcb.CBProvider;

public class SessionErrorImp implements SessionError {
    private final int errorCode;
    private final String errorDescription;

    /**
     * Package-private, so code outside this package gets instances only through fromCBErrorCode.
     */
    SessionErrorImp(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    /**
     * Keeps the co-browse engine's numeric code and names the code in the description.
     */
    @NonNull
    public static SessionError fromCBErrorCode(@NonNull CBProvider.CBErrorCode code) {
        return new SessionErrorImp(code.getValue(), "co-browse error: " + code.name());
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorDescription() {
        return errorDescription;
    }

    @Override
    public String toString() {
        return "SessionError{code=" + errorCode + ", description=" + errorDescription + "}";
    }
}
