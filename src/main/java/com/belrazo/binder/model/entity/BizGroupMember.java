package com.belrazo.binder.model.entity;

import android.text.TextUtils;

/**
 * A member of an org: an item of the org object.
 */
public class BizGroupMember extends UserObject {

    public BizGroupMember(String objectId, String itemId) {
        super(objectId, itemId);
    }

    /**
     * First and last name joined by a space, or the email when both are empty.
     */
    public String getName() {
        String name = (getFirstName() + " " + getLastName()).trim();
        return TextUtils.isEmpty(name) ? getEmail() : name;
    }
}
