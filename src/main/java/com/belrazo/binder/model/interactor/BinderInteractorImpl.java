/*
 * Sends requests about one binder, fixed at construction: it lists the binder's transactions
 * through ListRetriever and deletes the binder with a DELETE_BOARD request, and each reports
 * through an Interactor callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Requests on one binder as a whole.
 */
public class BinderInteractorImpl implements Interactor {
    private final BinderObject binder;

    public BinderInteractorImpl(BinderObject binder) {
        this.binder = binder;
    }

    public void retrieveTransactions(final Callback<List<BinderTransaction>> callback) {
        // The transactions keep the order of ids in the binder's transactions property; callback
        // must be non-null, because both outcomes call it without a check.
        ListRetriever.retrieveIds(binder.getObjectId(), "transactions", new Callback<List<String>>() {
            @Override
            public void onCompleted(List<String> ids) {
                List<BinderTransaction> transactions = new ArrayList<>();
                for (String id : ids) {
                    transactions.add(BinderTransaction.fromBinder(binder.getObjectId(), id));
                }
                callback.onCompleted(transactions);
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }
        });
    }

    public void deleteBinder(final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("DELETE_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        Log.i("BinderInteractor", "deleteBinder(), req={}", req);
        SdkFactory.getBinderSdk().sendRequest(req, (resp, requestId) -> {
            // A null callback is allowed: the request is still sent and its outcome is dropped.
            if (callback == null) {
                return;
            }
            if (resp.isRequestSuccess()) {
                // Success carries no value, so onCompleted gets null.
                callback.onCompleted(null);
            } else {
                // The core's error code and description go to onError as they are.
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        });
    }
}
