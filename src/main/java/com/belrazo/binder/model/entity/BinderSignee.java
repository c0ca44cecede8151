package com.belrazo.binder.model.entity;

/**
 * A signee of a signature file: an item of the binder naming the member who signs.
 */
public class BinderSignee extends EntityBase {

    public BinderSignee(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public UserObject getActor() {
        return new BinderMember(mObjectId, getProperty("actor"));
    }

    public long getSequence() {
        return getPropertyLongValue("sequence");
    }
}
