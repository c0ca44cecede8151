/*
 * A feed entity, made from its ids, that checks whether its actor is the SDK's current user.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

/**
 * An activity of a binder.
 */
public class BinderFeed extends EntityBase {

    public static BinderFeed newInstance(String id, String objectId) {
        BinderFeed feed = new BinderFeed();
        feed.setId(id);
        feed.setObjectId(objectId);
        return feed;
    }

    public boolean isSentFromMyself() {
        // A missing actor reads as empty text.
        return TextUtils.equals(getProperty("actor"), mBinderSdk.getUserId());
    }
}
