package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.Me;

/**
 * The signed-in user's own profile.
 */
public final class MyProfileInteractorImpl implements Interactor {
    private static final MyProfileInteractorImpl INSTANCE = new MyProfileInteractorImpl();

    private MyProfileInteractorImpl() {
    }

    public static MyProfileInteractorImpl getInstance() {
        return INSTANCE;
    }

    /**
     * A fresh view of the current user's object, so a change of user is seen at once.
     */
    public Me getCurrentUser() {
        Me me = new Me();
        me.setObjectId(SdkFactory.getBinderSdk().getUserId());
        me.setId("");
        return me;
    }

    public String getOrgId() {
        return getCurrentUser().getOrgId();
    }
}
