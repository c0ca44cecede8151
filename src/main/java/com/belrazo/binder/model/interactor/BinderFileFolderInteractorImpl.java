/*
 * Implements the file and folder contract by listing the binder's signatures property through
 * ListRetriever and wrapping each id as a SignatureFile.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Files and folders of one binder.
 */
public class BinderFileFolderInteractorImpl implements BinderFileFolderInteractor {
    private BinderObject binder;

    @Override
    public void init(BinderObject binder, BinderFolder folder, OnBinderFilePageCallback callback) {
        // Only the binder is kept; retrieveSignatureFiles dereferences it, so init must run first.
        this.binder = binder;
    }

    /**
     * The binder's files sent for e-signature, in list order.
     */
    @Override
    public void retrieveSignatureFiles(final Callback<List<SignatureFile>> callback) {
        ListRetriever.retrieveIds(binder.getObjectId(), "signatures", new Callback<List<String>>() {
            @Override
            public void onCompleted(List<String> ids) {
                // Each file gets only its id and the binder's object id; its other fields are read
                // later from the core by property.
                List<SignatureFile> files = new ArrayList<>();
                for (String id : ids) {
                    SignatureFile file = new SignatureFile();
                    file.setId(id);
                    file.setObjectId(binder.getObjectId());
                    files.add(file);
                }
                callback.onCompleted(files);
            }

            @Override
            public void onError(int errorCode, String message) {
                // Errors from the list request pass through unchanged.
                callback.onError(errorCode, message);
            }
        });
    }
}
