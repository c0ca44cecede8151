package com.belrazo.binder.model.entity;

import android.text.TextUtils;

/**
 * A binder: an object of the core whose items are its feeds, files, todos and transactions.
 */
public class BinderObject extends EntityBase {

    public BinderObject() {
        super();
    }

    public BinderObject(String objectId) {
        super(objectId, "");
    }

    /**
     * The newest feed, or null when the binder has none.
     */
    public BinderFeed getLastFeed() {
        String feedId = getProperty("last_feed");
        return TextUtils.isEmpty(feedId) ? null : BinderFeed.newInstance(feedId, mObjectId);
    }
}
