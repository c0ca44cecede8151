/*
 * Serves a TxnFolder's files from the folder object itself while keeping a base subscription on
 * its back folder, so pushed changes are reported only for files that belong to that folder.
 */
package com.belrazo.core

import android.util.Log
import com.belrazo.binder.model.entity.BinderFile
import com.belrazo.binder.model.entity.BinderFolder
import com.belrazo.binder.model.entity.BinderObject
import com.belrazo.binder.model.entity.BinderPage
import com.belrazo.binder.model.entity.EntityBase
import com.belrazo.binder.model.entity.TxnFolder
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor
import com.belrazo.binder.model.interactor.Interactor

class TxnFolderModel(binder: BinderObject, listener: BinderFileFolderInteractor.OnBinderFilePageCallback?)
    : FolderModel(binder, listener) {
    private lateinit var currentFolder: TxnFolder

    /**
     * Subscribes with a null callback, so the base's initial list never reaches the caller, who
     * instead gets a copy of parent's subFiles at once. A parent that is not a TxnFolder starts no
     * subscription.
     */
    override fun subscribeFiles(parent: BinderFolder?, callback: Interactor.Callback<List<EntityBase>>?) {
        Log.d(TAG, "subscribePages: ")
        if (parent is TxnFolder) {
            currentFolder = parent
            super.subscribeFiles(parent.backFolder(), null)
        }

        parent?.apply {
            callback?.onCompleted(subFiles.toList())
        } ?: kotlin.run {
            callback?.onCompleted(emptyList())
        }
    }

    override fun subscribePages(parent: BinderFolder?, callback: Interactor.Callback<List<BinderPage>>?) {
        // not supported
        TODO("Not supported")
    }

    /**
     * A pushed file is reported only if it equals one of the current folder's files.
     */
    override fun canNotify(entity: EntityBase): Boolean {
        if (entity is BinderFile) {
            for (binderFile in currentFolder.subFiles) {
                if (binderFile == entity) {
                    return true
                }
            }
        }
        return false
    }

    companion object {
        private val TAG = "TxnFolderModel"
    }
}
