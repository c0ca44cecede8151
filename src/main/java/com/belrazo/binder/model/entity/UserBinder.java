package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.UUID;

/**
 * A binder as one user sees it: an item of that user's object pointing at the binder by
 * "board_id", with the user's own access time.
 */
public class UserBinder extends EntityBase {

    public UserBinder(String objectId, String id) {
        super(objectId, id);
    }

    public boolean isOrgPublicBinder() {
        return false;
    }

    public boolean isOwner() {
        return getPropertyBoolValue("is_owner");
    }

    /**
     * Sets the user's access time to now, so the binder's feeds count as read.
     */
    public void markAsRead(Interactor.Callback<Void> callback) {
        JsonRequest request = new JsonRequest("UPDATE_USER_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(mObjectId);
        request.setItemId(getId());
        request.addDataItem("accessed_time", 0L);
        mBinderSdk.sendRequest(request, (JsonResponse response, String requestId) -> {
            if (callback == null) {
                return;
            }
            if (response.isRequestSuccess()) {
                callback.onCompleted(null);
            } else {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        });
    }

    public long getLastAccessedTime() {
        return getPropertyLongValue("accessed_time");
    }

    public long getLastFeedTimestamp() {
        return getPropertyLongValue("last_feed_timestamp");
    }

    public BinderObject getInnerBinder() {
        return new BinderObject(getProperty("board_id"));
    }
}
