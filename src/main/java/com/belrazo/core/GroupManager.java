package com.belrazo.core;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;

/**
 * Holds the group object of the current user's org. It stays subscribed, so its tags, caps and
 * settings follow the server; when the user's org changes, the old one is cleaned up and a new one
 * is built.
 */
public class GroupManager {
    private GroupObject groupObject;

    GroupManager() {
    }

    @NonNull
    public synchronized GroupObject getGroupObject() {
        String orgId = MyProfileInteractorImpl.getInstance().getOrgId();
        if (orgId == null) {
            orgId = "";
        }
        if (groupObject == null || !TextUtils.equals(groupObject.getObjectId(), orgId)) {
            if (groupObject != null) {
                groupObject.cleanup();
            }
            groupObject = new GroupObject(SdkFactory.getBinderSdk(), orgId, true);
        }
        return groupObject;
    }
}
