/*
 * Treats a user binder as an org public binder, keyed by the org's object id and the binder id.
 * Ownership and follow state come from the property store, and marking as read sends an
 * UPDATE_ORG_PUBLIC_BOARD request for the current user. hasUnreadFeeds compares the access time
 * with the last feed time and then checks who sent that feed.
 */
package com.belrazo.binder.model.entity;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.UUID;

public class OrgPublicBinder extends UserBinder {

    public static OrgPublicBinder fromUserBinder(@NonNull UserBinder binder) {
        // Copies only the object id and binder id; the new object reads every other value through
        // the properties.
        return new OrgPublicBinder(binder.getObjectId(), binder.getId());
    }

    public OrgPublicBinder(String objectId, String id) {
        super(objectId, id);
    }

    @Override
    public boolean isOrgPublicBinder() {
        return true;
    }

    @Override
    public boolean isOwner() {
        return getPropertyBoolValue("is_board_owner");
    }

    @Override
    public void markAsRead(Interactor.Callback<Void> callback) {
        JsonRequest request = new JsonRequest("UPDATE_ORG_PUBLIC_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        // The request targets the current user's object, with this binder's id as the item to
        // update.
        request.setObjectId(mBinderSdk.getUserId());
        request.setItemId(getId());
        request.addDataItem("accessed_time", 0L);
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // The callback is optional; a null one means the response is dropped.
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        });
    }

    public boolean isFollowed() {
        return getPropertyBoolValue("is_follow");
    }

    public String getOrgId() {
        // The object id given at construction is the org's id here.
        return mObjectId;
    }

    public boolean hasUnreadFeeds() {
        boolean hasUnreadFeeds = false;
        // Unread only when the feed is newer than the last access and not sent by this user:
        // accessed at 100, last feed at 200 from another user gives true; from oneself, false.
        if (getLastAccessedTime() < getLastFeedTimestamp()) {
            BinderObject binder = getInnerBinder();
            if (binder != null) {
                BinderFeed feed = binder.getLastFeed();
                if(feed != null) {
                    hasUnreadFeeds = !feed.isSentFromMyself();
                }
            }
        }
        return hasUnreadFeeds;
    }
}
