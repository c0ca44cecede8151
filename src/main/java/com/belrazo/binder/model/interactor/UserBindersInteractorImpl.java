/*
 * Resolves a binder id to the current user's own binder item by listing the user's boards and
 * reading each item's board_id.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;

import java.util.List;

/**
 * The current user's binders: items of the user's object under "boards".
 */
public class UserBindersInteractorImpl implements Interactor {
    private final MxBinderSdk binderSdk = SdkFactory.getBinderSdk();

    /**
     * Finds the user's binder whose "board_id" is binderId; 404 when the user has none.
     */
    public void queryBinder(final String binderId, final Callback<UserBinder> callback) {
        // The user id is read once per call and serves both as the object that is listed and as
        // the object of the UserBinder that is returned.
        final String userId = binderSdk.getUserId();
        ListRetriever.retrieveIds(userId, "boards", new Callback<List<String>>() {
            @Override
            public void onCompleted(List<String> ids) {
                for (String id : ids) {
                    // binderId must be non-null, because it is the receiver of equals; the first
                    // item whose board_id matches wins and the scan stops.
                    if (binderId.equals(binderSdk.getPropertyStringValue(userId, id, "board_id"))) {
                        if (callback != null) {
                            callback.onCompleted(new UserBinder(userId, id));
                        }
                        return;
                    }
                }
                // No match routes to this callback's own onError, so a null callback is skipped
                // there too.
                onError(404, "cannot find the binder");
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }
}
