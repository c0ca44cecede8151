/*
 * Implements page browsing for one binder in two ways: folder subscriptions go to a FolderModel
 * chosen on each call, and CREATE_TODO and SET_LOCAL_MODE requests are sent as JSON through the
 * binder SDK. init must run first, because later methods read the stored binderObject and
 * pageCallback. Each subscribePages call that builds a model runs cleanup on the previous one
 * first, so this instance holds at most one live folder model. cleanup also drops any registered
 * subscribe listener. Request results arrive asynchronously through Interactor callbacks, and each
 * callback is checked for null before use.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignFolder;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.TxnFolder;
import com.belrazo.core.FolderModel;
import com.belrazo.core.SignFolderModel;
import com.belrazo.core.TxnFolderModel;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PageViewInteractorImpl implements PageViewInteractor {
    private BinderObject binderObject;
    private String subscribeId;
    /**
     * Obtained from SdkFactory once per instance, at construction.
     */
    private MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
    private Map<String, BinderPage> pagesById = new HashMap<>();
    private BinderFileFolderInteractor.OnBinderFilePageCallback pageCallback;
    /**
     * Holds the model from the latest subscribePages call; each new subscription replaces it with
     * a fresh instance instead of reusing it.
     */
    private FolderModel folderModel;

    /**
     * Clearing subscribeId after unregistering turns later calls into no-ops until a new id is
     * set.
     */
    private void unsubscribe() {
        if (!StringUtils.isEmpty(subscribeId)) {
            binderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }

    @Override
    public void init(BinderObject binderObject, BinderFileFolderInteractor.OnBinderFilePageCallback pageCallback) {
        this.binderObject = binderObject;
        this.pageCallback = pageCallback;
    }

    /**
     * cleanup runs before the new model is created, so the previous subscription stops first. A
     * TxnFolder gets a TxnFolderModel, and any other folder gets a plain FolderModel, including
     * null, because instanceof is false for null. Both models receive the pageCallback stored by
     * init.
     */
    @Override
    public void subscribePages(BinderFolder folder, Callback<List<EntityBase>> callback) {
        cleanup();
        if (folder instanceof TxnFolder){
            folderModel = new TxnFolderModel(binderObject, pageCallback);
            folderModel.subscribeFiles(folder, callback);
        } else {
            folderModel = new FolderModel(binderObject, pageCallback);
            folderModel.subscribeFiles(folder, callback);
        }
    }

    @Override
    public void subscribePages(SignatureFile signatureFile, Callback<List<BinderPage>> callback) {
        // A null file returns before cleanup, so any existing subscription stays active.
        if (signatureFile == null) {
            Log.w("PageViewInteractor", "subscribePages: no signature file");
            return;
        }
        cleanup();
        // SignFolderModel is built without pageCallback, and the file is wrapped in a SignFolder
        // before subscribing.
        folderModel = new SignFolderModel(binderObject);
        folderModel.subscribePages(new SignFolder(signatureFile), callback);
    }

    @Override
    public void createTodo(String name, List<String> mentionedUserIds, Callback<BinderTodo> callback) {
        // Passing -1 for both editor types keeps them out of the request, as the checks in the
        // full overload show.
        createTodo(name, mentionedUserIds, -1, -1, callback);
    }

    @Override
    public void createTodo(String name, List<String> mentionedUserIds, int editableEditorType, int completableEditorType, Callback<BinderTodo> callback) {
        // A null or empty name throws IllegalArgumentException synchronously; nothing is sent and
        // the callback is never invoked.
        if (!TextUtils.isEmpty(name)) {
            JsonRequest req = new JsonRequest("CREATE_TODO");
            // Each request gets a fresh random UUID as its id.
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(binderObject.getObjectId());
            req.addDataItem("name", name);
            // Null or empty mention lists are left out of the request rather than sent empty.
            if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
                req.addDataItem("mentioned_user_ids", mentionedUserIds);
            }
            // -1 marks an editor type as unset. For example, editableEditorType 2 with
            // completableEditorType -1 sends only editable_editor_type.
            if (editableEditorType != -1) {
                req.addDataItem("editable_editor_type", editableEditorType);
            }
            if (completableEditorType != -1) {
                req.addDataItem("completable_editor_type", completableEditorType);
            }
            Log.i("PageViewInteractor", "createTodo(), req={}", req);
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse resp, String requestId) {
                    BinderTodo result = null;
                    if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        JsonResponseData datas = resp.getDatas();
                        if (null != datas) {
                            String id = datas.stringValueWithKey("todo_id");
                            result = new BinderTodo();
                            result.setId(id);
                            result.setObjectId(binderObject.getObjectId());
                        }
                        if (callback != null) {
                            callback.onCompleted(result);
                        }
                    } else {
                        // Failures pass the server's error code and description straight to
                        // onError.
                        if (callback != null) {
                            callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                        }
                    }
                }
            });
        } else {
            throw new IllegalArgumentException("<title> must not be empty");
        }
    }

    @Override
    public void setLocalMode(boolean isLocalMode, Callback<Void> callback) {
        // Unlike createTodo, no argument is checked here; the flag is sent as given, and success
        // completes with null.
        JsonRequest req = new JsonRequest("SET_LOCAL_MODE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("is_local_mode", isLocalMode);
        Log.i("PageViewInteractor", "setLocalMode(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void cleanup() {
        // The folder model is cleaned up before the subscribe listener is removed.
        if(folderModel != null) {
            folderModel.cleanup();
        }
        unsubscribe();
    }
}
