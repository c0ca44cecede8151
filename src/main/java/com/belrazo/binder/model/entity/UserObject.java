/*
 * Reads a user's profile fields by property name from the core, whether the user stands alone as
 * an object or is a member item of another object, and fetches the picture asynchronously.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.model.DownloadAdapter;

import java.util.UUID;

/**
 * A user as an object of the core, or as an item (a member) of another object.
 */
public class UserObject extends EntityBase {

    public UserObject() {
        super();
    }

    public UserObject(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String getOrgId() {
        return getProperty("org_id");
    }

    public String getUniqueId() {
        return getProperty("unique_id");
    }

    public String getUserId() {
        return getProperty("user_id");
    }

    public String getJobTitle() {
        return getProperty("title");
    }

    /**
     * True only when user_id is non-empty and equals the signed-in user's id from the SDK, so a
     * user whose user_id is not loaded is never myself.
     */
    public boolean isMyself() {
        String userId = getUserId();
        return !TextUtils.isEmpty(userId) && userId.equals(mBinderSdk.getUserId());
    }

    public String getFirstName() {
        return getProperty("first_name");
    }

    public String getLastName() {
        return getProperty("last_name");
    }

    public String getEmail() {
        return getProperty("email");
    }

    public String getPicture() {
        return getProperty("picture");
    }

    public boolean isOnline() {
        return getPropertyBoolValue("is_online");
    }

    public boolean isDisabled() {
        return getPropertyBoolValue("is_disabled");
    }

    /**
     * 1 when the user is online, 0 when not.
     */
    public int getPresenceStatus() {
        return isOnline() ? 1 : 0;
    }

    public void downloadPicture(OnDownloadListener listener) {
        // Each call starts its own request under a fresh random id.
        getPropertyValueAsync("picture", UUID.randomUUID().toString(), new DownloadAdapter("picture", listener));
    }
}
