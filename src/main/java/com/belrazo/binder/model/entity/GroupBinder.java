package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;

/**
 * A binder of an org: an item of the org object.
 */
public class GroupBinder extends EntityBase {

    public GroupBinder(MxBinderSdk binderSdk, String orgId, String id) {
        super(binderSdk, orgId, id);
    }

    public long getIntegrationSequence() {
        return getPropertyLongValue("integration_sequence");
    }
}
