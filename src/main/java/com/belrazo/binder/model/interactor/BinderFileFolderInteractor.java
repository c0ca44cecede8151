/*
 * Declares the file and folder operations on one binder: init binds a binder, a folder and a
 * change listener, and retrieveSignatureFiles loads the binder's e-signature files.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;

import java.util.List;

public interface BinderFileFolderInteractor extends Interactor {

    /**
     * Reports file changes in batches, plus changes to the order of files in a folder or of pages.
     */
    interface OnBinderFilePageCallback {
        void onBinderFilesCreated(List<BinderFile> files);

        void onBinderFilesUpdated(List<BinderFile> files);

        void onBinderFilesDeleted(List<BinderFile> files);

        void onBinderFileOrderUpdated(BinderFolder folder);

        void onBinderPageOrderUpdated();
    }

    void init(BinderObject binder, BinderFolder folder, OnBinderFilePageCallback callback);

    void retrieveSignatureFiles(Callback<List<SignatureFile>> callback);
}
