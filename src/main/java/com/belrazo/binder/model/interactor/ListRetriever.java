/*
 * Issues a RETRIEVE_LIST request for one property of a core object and flattens the answer into
 * the id of each row, keeping their order.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Reads the item ids of one list property of an object of the core, in list order.
 */
final class ListRetriever {

    private ListRetriever() {
    }

    static void retrieveIds(String objectId, String property, Interactor.Callback<List<String>> callback) {
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(objectId);
        req.addDataItem("property", property);
        Log.i("ListRetriever", "retrieveIds(), req={}", req);
        SdkFactory.getBinderSdk().sendRequest(req, (resp, requestId) -> {
            // A failed request goes only to onError; callback must be non-null, because it is
            // called without a check.
            if (!resp.isRequestSuccess()) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                return;
            }
            List<String> ids = new ArrayList<>();
            JsonResponseData data = resp.getDatas();
            // Success without data gives an empty list rather than an error.
            if (data != null) {
                // Rows sit under a key equal to the requested property name; for example, "boards"
                // rows sit under "boards".
                for (JsonResponseData row : data.datasWithKey(property)) {
                    ids.add(row.stringValueWithKey("id"));
                }
            }
            callback.onCompleted(ids);
        });
    }
}
