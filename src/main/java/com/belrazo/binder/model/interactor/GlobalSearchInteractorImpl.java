/*
 * Sends global search requests for the current user through the binder SDK and turns each
 * asynchronous reply into a Result made of Item rows. Both search and searchAggregated build a
 * GLOBAL_SEARCH request with a fresh UUID request id and the user id as object id. They differ
 * only in how the criteria fill the payload, and both hand the reply to handleSearchResults, which
 * calls the callback once with either a Result or an error. clearCache sends a separate request
 * and ignores its reply.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GlobalSearchInteractorImpl implements GlobalSearchInteractor {
    private MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
    private Map<String, UserBinder> binderCache = new HashMap<>();

    /**
     * Runs inside the SDK response listener. A null response is reported as error code 500. A
     * success with no data still completes, with an empty Result whose sequence and count are left
     * unset. Any other code passes the server's error code and description through. A null
     * callback means the outcome is dropped.
     */
    private void handleSearchResults(JsonResponse response, Interactor.Callback<Result> callback) {
        if (response == null) {
            Log.w("GlobalSearchInteractor", "handleSearchResults: invalid response!");
            if (callback != null) {
                callback.onError(500, "search failed");
            }
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            GlobalSearchInteractor.Result result = new GlobalSearchInteractor.Result();
            JsonResponseData jDatas;
            if ((jDatas = response.getDatas()) != null) {
                result.setSequence(jDatas.stringValueWithKey("sequence"));
                result.setCount(jDatas.intValueWithKey("count"));
                List<JsonResponseData> list;
                if ((list = jDatas.datasWithKey("result")) != null) {
                    Item item;
                    for (JsonResponseData row : list) {
                        item = new Item();
                        // Optional keys are copied only when present, so a row without board_id
                        // leaves that Item field at its own default.
                        if (row.hasKey("board_id")) {
                            item.setBoardId(row.stringValueWithKey("board_id"));
                        }
                        if (row.hasKey("userboard_id")) {
                            item.setUserBoardId(row.stringValueWithKey("userboard_id"));
                        }
                        if (row.hasKey("item_object_id")) {
                            item.setItemObjectId(row.stringValueWithKey("item_object_id"));
                        }
                        if (row.hasKey("item_id")) {
                            item.setItemId(row.stringValueWithKey("item_id"));
                        }
                        if (row.hasKey("feed_sequence")) {
                            item.setFeedSequence(row.longValueWithKey("feed_sequence"));
                        }
                        // item_type is read without a hasKey check, so it is set on every row
                        // whether or not the key exists.
                        item.setItemType(row.stringValueWithKey("item_type"));

                        result.addItem(item);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(result);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    @Override
    public void search(Criteria criteria, final Interactor.Callback<GlobalSearchInteractor.Result> callback) {
        Log.d("GlobalSearchInteractor", "search: criteria={}", criteria);
        JsonRequest req = new JsonRequest("GLOBAL_SEARCH");
        // Each call gets a new UUID as its request id and its own listener instance, so concurrent
        // searches each reach their own callback.
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.setData(criteria.getData());
        Log.d("GlobalSearchInteractor", "search: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestID) {
                handleSearchResults(response, callback);
            }
        });
    }

    @Override
    public void searchAggregated(@NonNull AggregatedCriteria criteria,
                                 @Nullable final Interactor.Callback<Result> callback) {
        Log.d("GlobalSearchInteractor", "searchAggregated: criteria={}", criteria);
        JsonRequest req = new JsonRequest("GLOBAL_SEARCH");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        // Unlike search, the aggregated criteria write their fields into the request themselves
        // instead of supplying one data object.
        criteria.applyTo(req);
        Log.d("GlobalSearchInteractor", "searchAggregated: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestID) {
                handleSearchResults(response, callback);
            }
        });
    }

    @Override
    public void clearCache(String criteriaId) {
        Log.d("GlobalSearchInteractor", "clearCache: criteriaId={}", criteriaId);
        JsonRequest req = new JsonRequest("GLOBAL_SEARCH_CLEAR_CACHE");
        req.setRequestId(UUID.randomUUID().toString());
        // With a null or empty criteriaId no sequence item is added, and the request goes out
        // without one.
        if (!TextUtils.isEmpty(criteriaId)) {
            req.addDataItem("sequence", criteriaId);
        }
        Log.d("GlobalSearchInteractor", "clearCache: req={}", req);
        // The reply is ignored, so callers get no signal of success or failure.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestID) {
                // nothing
            }
        });
    }

    @Override
    public void cleanup() {

    }
}
