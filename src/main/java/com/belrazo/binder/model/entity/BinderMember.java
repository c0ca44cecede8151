package com.belrazo.binder.model.entity;

/**
 * A member of a binder: an item of the binder object.
 */
public class BinderMember extends UserObject {

    public BinderMember(String objectId, String itemId) {
        super(objectId, itemId);
    }
}
