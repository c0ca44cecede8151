/*
 * Keeps a live map of an organization's group binders, keyed by board id and fed by one SDK
 * subscription. init must run first, since it sets the org id, the push callback and the SDK
 * handle that the other methods use. subscribe drops any previous subscription, registers a
 * listener under a new UUID and sends a long RETRIEVE_LIST request for the boards property. The
 * initial reply rebuilds the map and reaches the subscribe callback, while later pushes add,
 * update or delete entries and are forwarded to the OnGroupBinderCallback. The per-binder calls
 * send add_integration or remove_integration requests, and cleanup unregisters the subscription.
 */
package com.belrazo.binder.model.interactor;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.GroupBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GroupBindersInteractorImpl implements GroupBindersInteractor {
    private static final String TAG = "GroupBindersInteractorImpl";

    /**
     * Maps board id to GroupBinder. Instances are reused across full reloads and ADD events, so
     * callers holding one keep seeing the same object.
     */
    private final Map<String, GroupBinder> groupBinders = new HashMap<>();
    /**
     * Request id of the live RETRIEVE_LIST subscription, also used as the key its listener is
     * registered under; null or empty when none is active.
     */
    private String subscribeId;
    private MxBinderSdk binderSdk;

    private String orgId;
    private OnGroupBinderCallback groupBinderCallback;

    /**
     * On a null response the callback is never called. On success the whole map is rebuilt from
     * this list, keeping the instance of each board already known.
     */
    private void handleRetrieveListResponse(JsonResponse resp, Interactor.Callback<List<GroupBinder>> callback) {
        if (resp == null) {
            Log.w(TAG, "handleRetrieveListResponse(), no response");
            return;
        }

        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            // Cleared first so boards missing from the new list drop out of the map; the boards
            // known before are kept aside so those still listed keep their instances.
            Map<String, GroupBinder> known = new HashMap<>(groupBinders);
            groupBinders.clear();

            JsonResponseData datas = resp.getDatas();
            List<JsonResponseData> list = datas == null ? null : datas.datasWithKey("boards");
            if (list != null) {
                for (JsonResponseData row : list) {
                    // Only save group-binder ids
                    String id = row.stringValueWithKey("id");
                    // Looking the id up in the rebuilt map handles duplicate ids within one list:
                    // a repeated id keeps the instance chosen the first time.
                    GroupBinder groupBinder = groupBinders.get(id);
                    if (groupBinder == null) {
                        // A board listed before the reload keeps its old GroupBinder, and only new
                        // ids get a fresh one. For example, old map {a, b} and list [b, c]: b is
                        // reused, c is created and a is dropped.
                        groupBinder = known.containsKey(id) ? known.get(id) : new GroupBinder(binderSdk, orgId, id);
                        groupBinders.put(id, groupBinder);
                    }
                }
            }

            if (callback != null) {
                // The callback gets a copy of the values, so later changes to the map do not alter
                // the list it holds.
                callback.onCompleted(new ArrayList<>(groupBinders.values()));
            }
        } else {
            // On a failure code the map is left exactly as it was.
            if (callback != null) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    /**
     * Handles pushes on the subscription. A payload with an event key is read only as last-feed
     * notices, and any other payload is read as a list of board operations. Nothing is reported
     * for a null response, a failure code or missing data.
     */
    private void handleRetrieveListUpdates(JsonResponse resp) {
        if (resp == null) {
            Log.w(TAG, "handleRetrieveListUpdates(), no response");
            return;
        }

        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData jDatas = resp.getDatas();
            if (jDatas == null) {
                return;
            }

            if (jDatas.hasKey("event")) {
                List<JsonResponseData> list;
                if ((list = jDatas.datasWithKey("event")) != null) {
                    for (JsonResponseData row : list) {
                        if (("GROUP_BOARD_UPDATE".equals(row.stringValueWithKey("name")))) {
                            String id = row.stringValueWithKey("group_board_id");
                            // An id not in the map yields null, and that null is still passed to
                            // onLastFeedUpdated.
                            GroupBinder groupBinder = groupBinders.get(id);
                            if (groupBinderCallback != null) {
                                groupBinderCallback.onLastFeedUpdated(groupBinder);
                            }
                        }
                    }
                }
            } else {
                // Changes are gathered first and then reported in three batches, created before
                // updated before deleted, each only when it is non-empty.
                List<GroupBinder> updated = new ArrayList<>();
                List<GroupBinder> created = new ArrayList<>();
                List<GroupBinder> deleted = new ArrayList<>();

                List<JsonResponseData> list;
                if ((list = jDatas.datasWithKey("boards")) != null) {
                    GroupBinder binder;
                    for (JsonResponseData row : list) {
                        String id = row.stringValueWithKey("id");
                        String operation = row.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            // An ADD for a board already in the map reuses its instance but still
                            // lists it as created.
                            if ((binder = groupBinders.get(id)) == null) {
                                binder = new GroupBinder(binderSdk, orgId, id);
                                groupBinders.put(id, binder);
                            }

                            created.add(binder);
                        } else if ("UPDATE".equals(operation)) {
                            // UPDATE and DELETE for ids not in the map are skipped and reported
                            // nowhere.
                            if ((binder = groupBinders.get(id)) != null) {
                                updated.add(binder);
                            }
                        } else if ("DELETE".equals(operation)) {
                            if ((binder = groupBinders.remove(id)) != null) {
                                deleted.add(binder);
                            }
                        }
                    }
                }

                if (groupBinderCallback != null) {
                    if (!created.isEmpty()) {
                        groupBinderCallback.onGroupBindersCreated(created);
                    }

                    if (!updated.isEmpty()) {
                        groupBinderCallback.onGroupBindersUpdated(updated);
                    }

                    if (!deleted.isEmpty()) {
                        groupBinderCallback.onGroupBindersDeleted(deleted);
                    }
                }
            }
        }
    }

    /**
     * Unregisters the listener of the current subscription and forgets its id. With no active
     * subscription it does nothing, so it can be called repeatedly.
     */
    private void unsubscribeList() {
        if (!StringUtils.isEmpty(subscribeId)) {
            binderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }

    /**
     * Adapts a Void callback to an SDK listener. Success completes with null, other codes pass the
     * server error through, and a null response reports nothing. With a null callback it returns
     * null instead of a listener.
     */
    private static MxBinderSdk.OnResponseListener createResponseListener(final Interactor.Callback<Void> callback) {
        MxBinderSdk.OnResponseListener listener = null;
        if (callback != null) {
            listener = new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse resp, String reqId) {
                    if (resp == null) {
                        return;
                    }

                    if (JsonResponse.ResponseCodeType.SUCCESS == resp.getCodeType()) {
                        callback.onCompleted(null);
                    } else {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            };
        }
        return listener;
    }

    @Override
    public void init(String orgId, OnGroupBinderCallback callback) {
        // A null org id is rejected because the requests built later use it as their object id.
        if (orgId == null) {
            throw new IllegalArgumentException("Org id cannot be null!");
        }

        this.orgId = orgId;
        this.groupBinderCallback = callback;
        // The SDK handle is assigned only here, so the other methods need init to have run first.
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void subscribe(final Interactor.Callback<List<GroupBinder>> callback) {
        // Any earlier subscription is released first, so at most one list listener from this
        // instance stays registered.
        unsubscribeList();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        subscribeId = UUID.randomUUID().toString();
        // The listener is registered under the new id before the request is sent. onExecute
        // carries the initial list reply and onResponse carries the later pushes.
        binderSdk.registerSubscribeListener(this.subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse resp, String subId) {
                handleRetrieveListUpdates(resp);
            }

            @Override
            public void onExecute(JsonResponse resp, String subId) {
                handleRetrieveListResponse(resp, callback);
            }
        });

        req.setRequestId(subscribeId);
        req.setObjectId(orgId);
        req.setSubscribe(true);
        req.addDataItem("property", "boards");

        Log.i(TAG, "subscribe(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void subscribeGroupBinder(@NonNull GroupBinder binder, Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("add_integration");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(orgId);
        // The request identifies the board only by its integration sequence, not by its board id.
        req.addDataItem("integration_sequence", binder.getIntegrationSequence());

        binderSdk.sendRequest(req, createResponseListener(callback));
    }

    @Override
    public void unsubscribeGroupBinder(@NonNull GroupBinder binder, Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("remove_integration");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(orgId);
        req.addDataItem("integration_sequence", binder.getIntegrationSequence());

        binderSdk.sendRequest(req, createResponseListener(callback));
    }

    @Override
    public void cleanup() {
        // Only the subscription is released; the map and the push callback are kept.
        unsubscribeList();
    }
}
