package com.belrazo.binder.model.interactor;

/**
 * Base of the interactors, which send requests to the binder SDK core and report through
 * callbacks.
 */
public interface Interactor {

    interface Callback<T> {
        void onCompleted(T result);

        void onError(int errorCode, String message);
    }
}
