/*
 * Declares page browsing for a binder. init binds the binder object and a file-page callback, and
 * the two subscribePages overloads deliver a folder's entries or a signature file's pages. The
 * interface also covers creating to-dos, toggling local mode and releasing subscriptions with
 * cleanup.
 */
package com.belrazo.binder.model.interactor;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;

import java.util.List;

public interface PageViewInteractor extends Interactor {
    void init(BinderObject binderObject, BinderFileFolderInteractor.OnBinderFilePageCallback pageCallback);

    void subscribePages(BinderFolder folder, Callback<List<EntityBase>> callback);

    void subscribePages(SignatureFile signatureFile, Callback<List<BinderPage>> callback);

    /**
     * Kept for callers that do not pass editor types; the other overload also takes editable and
     * completable editor types.
     */
    @Deprecated
    void createTodo(@NonNull String name, List<String> mentionedUserIds, Callback<BinderTodo> callback);

    void createTodo(@NonNull String name, List<String> mentionedUserIds, int editableEditorType, int completableEditorType, Callback<BinderTodo> callback);

    void setLocalMode(boolean localMode, Callback<Void> callback);

    void cleanup();
}
