/*
 * Declares how an organization's group binders are tracked. init takes the org id and an
 * OnGroupBinderCallback for pushed changes, and subscribe delivers the current list through an
 * Interactor callback. The per-binder calls act on a single GroupBinder, and cleanup ends the
 * tracking.
 */
package com.belrazo.binder.model.interactor;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.entity.GroupBinder;

import java.util.List;

public interface GroupBindersInteractor {

    public interface OnGroupBinderCallback {
        public void onGroupBindersCreated(List<GroupBinder> binders);
        public void onGroupBindersUpdated(List<GroupBinder> binders);
        public void onGroupBindersDeleted(List<GroupBinder> binders);
        public void onLastFeedUpdated(GroupBinder binder);
    }

    public void init(String orgId, OnGroupBinderCallback callback);

    public void subscribe(Interactor.Callback<List<GroupBinder>> callback);

    public void subscribeGroupBinder(@NonNull GroupBinder binder, Interactor.Callback<Void> callback);

    public void unsubscribeGroupBinder(@NonNull GroupBinder binder, Interactor.Callback<Void> callback);

    public void cleanup();
}
