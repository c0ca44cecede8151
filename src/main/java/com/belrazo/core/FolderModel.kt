/*
 * Keeps a live cache of one binder's files through a subscribing RETRIEVE_LIST request sent via
 * the binder SDK. The registered listener routes the first reply to handleFilesResponse, which
 * fills the id-keyed cache and answers the caller. Later pushes go to handleFilesUpdate, which
 * adds, changes or drops cached files and tells the listener. Only one subscription is live at a
 * time: its id sits in requestId and is unregistered before each new subscribe and on cleanup.
 * Subclasses filter which files get reported through canNotify.
 */
package com.belrazo.core

import android.text.TextUtils
import com.belrazo.binder.model.SdkFactory
import com.belrazo.binder.model.entity.BinderFile
import com.belrazo.binder.model.entity.BinderFolder
import com.belrazo.binder.model.entity.BinderObject
import com.belrazo.binder.model.entity.BinderPage
import com.belrazo.binder.model.entity.EntityBase
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor
import com.belrazo.binder.model.interactor.Interactor
import com.belrazo.isdk.MxBinderSdk
import com.belrazo.isdk.protocol.JsonRequest
import com.belrazo.isdk.protocol.JsonResponse
import com.belrazo.util.Log
import java.util.UUID

open class FolderModel(
        val binder: BinderObject,
        val listener: BinderFileFolderInteractor.OnBinderFilePageCallback?) {

    /**
     * Id of the live subscription, or null when there is none; protected so subclasses that
     * subscribe on their own can reuse unsubscribeListener.
     */
    protected var requestId: String? = null
    /**
     * Files keyed by id; mutableMapOf keeps insertion order, so lists built from values follow the
     * order in which ids were first seen. The same objects are handed to callbacks and later
     * mutated by updates.
     */
    private val files: MutableMap<String, BinderFile> = mutableMapOf()

    /**
     * On success each id in the data array reuses a cached file or creates one for this binder,
     * and the callback receives the whole cache: with "a" cached and data [a, b], only b is
     * created and the callback gets [a, b]. A reply with no data array completes with an empty
     * list, a failure goes to onError, and a null response reaches neither.
     */
    private fun handleFilesResponse(response: JsonResponse?, callback: Interactor.Callback<List<EntityBase>>?) {
        if (response == null) {
            Log.w(TAG, "handleFilesResponse(), no response content!")
            return
        }
        if (response.codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            response.stringArrayValueWithKey("data")?.let {
                for (id in it) {
                    var file = files[id]
                    if (file == null) {
                        file = BinderFile().apply {
                            setId(id)
                            setObjectId(binder.objectId)
                        }
                        files[id] = file
                    }
                }
                callback?.onCompleted(files.values.toList())
                return
            }
            callback?.onCompleted(emptyList())
        } else {
            callback?.onError(response.errorCode, response.errorDescription)
        }
    }

    /**
     * Changes from one push are gathered into three lists and reported only after every entry is
     * processed, so a push yields at most one created, one updated and one deleted notification.
     */
    private fun handleFilesUpdate(response: JsonResponse?) {
        if (response == null) {
            Log.w(TAG, "handleFilesUpdate(), no response content!")
            return
        }
        Log.d(TAG, "handleFilesUpdate(),  response = {}", response)
        if (response.codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            var addList: ArrayList<BinderFile>? = null
            var updateList: ArrayList<BinderFile>? = null
            var deletedList: ArrayList<BinderFile>? = null
            response.datas?.apply {
                datasWithKey("files")?.let { fileEntries ->
                    for (fileEntry in fileEntries) {
                        val id = fileEntry.stringValueWithKey("id")
                        val operation = fileEntry.stringValueWithKey("operation")
                        if ("ADD" == operation) {
                            var file = files.getOrPut(id) { BinderFile().apply {
                                setId(id)
                                setObjectId(binder.objectId)
                            } }
                            if (addList == null) {
                                addList = ArrayList()
                            }
                            if (canNotify(file)) {
                                addList!!.add(file)
                            }
                        } else if ("UPDATE" == operation) {
                            // An UPDATE for an id that is not in the cache is skipped, including
                            // its event.
                            var file = files[id] ?: continue
                            if (updateList == null) {
                                updateList = ArrayList()
                            }
                            // The file is listed before its event is applied, but it is reported
                            // only after the loop, so the listener sees the new status.
                            if (canNotify(file)) {
                                updateList!!.add(file)
                            }

                            //handle event
                            fileEntry.dataWithKey("event")?.let { eventEntry ->
                                val eventName = eventEntry.stringValueWithKey("name")
                                // Upload statuses map to fixed convert status codes; only
                                // UPLOADING carries progress, DONE forces progress to 100, and
                                // unknown statuses change nothing.
                                if ("FILE_UPLOAD" == eventName) {
                                    val status = eventEntry.stringValueWithKey("upload_status")
                                    if ("UPLOADING" == status) {
                                        val percent = eventEntry.doubleValueWithKey("progress").toFloat()
                                        file.setConvertStatus(10)
                                        file.setFileUploadProgress(percent)
                                    } else if ("DONE" == status) {
                                        file.setConvertStatus(30)
                                        file.setFileUploadProgress(100.0f)
                                    } else if ("ERROR" == status) {
                                        file.setConvertStatus(40)
                                    } else if ("CONVERT_INVALID_PASSWORD" == status) {
                                        file.setConvertStatus(80)
                                    }
                                } else if ("FILE_CONVERT_STATUS_CHANGED" == eventName) {
                                    val status = eventEntry.intValueWithKey("file_convert_status")
                                    file.setConvertStatus(status)
                                }
                            }
                        } else if ("DELETE" == operation) {
                            // The id leaves the cache even when canNotify rejects the file; an
                            // unknown id is reported nowhere.
                            val file = files.remove(id)
                            file?.let {
                                if (deletedList == null) {
                                    deletedList = ArrayList()
                                }
                                if (canNotify(file)) {
                                    deletedList!!.add(file)
                                }
                            }
                        } else if ("PAGE_CREATE" == operation || "PAGE_UPDATE" == operation) {
                            // page operations are not handled here
                        } else if ("PAGE_DELETE" == operation) {
                            // page operations are not handled here
                        }
                    }
                }

                // Order-change flags are reported as soon as they are seen, before any of the
                // collected created, updated or deleted lists.
                if (hasKey("file_order_update")) {
                    listener?.onBinderFileOrderUpdated(null)
                }

                if (hasKey("page_order_update")) {
                    listener?.onBinderPageOrderUpdated()
                }
            }

            // A list exists once its operation occurred, but it stays empty if canNotify rejected
            // every file, and empty lists are not reported.
            addList?.let {
                if (it.isNotEmpty()) {
                    listener?.onBinderFilesCreated(addList)
                }
            }
            updateList?.let {
                if (it.isNotEmpty()) {
                    listener?.onBinderFilesUpdated(updateList)
                }
            }
            deletedList?.let {
                if (it.isNotEmpty()) {
                    listener?.onBinderFilesDeleted(deletedList)
                }
            }
        }
    }

    /**
     * The old listener is dropped and the cache cleared so stale files cannot mix in. The new
     * random id is registered before the request goes out, so the first reply and each later push
     * for it reach this model.
     */
    open fun subscribeFiles(parent: BinderFolder?, callback: Interactor.Callback<List<EntityBase>>?) {
        unsubscribeListener()
        files.clear()
        val req = JsonRequest("RETRIEVE_LIST")
        requestId = UUID.randomUUID().toString()
        SdkFactory.getBinderSdk().registerSubscribeListener(requestId,
                object : MxBinderSdk.OnSubscribeListener {
                    override fun onExecute(response: JsonResponse, requestId: String) {
                        handleFilesResponse(response, callback)
                    }

                    override fun onResponse(response: JsonResponse, requestId: String) {
                        handleFilesUpdate(response)
                    }
                })
        req.requestId = requestId
        if (parent != null) {
            req.itemId = parent.id
        }
        req.objectId = binder.objectId
        req.isSubscribe = true
        req.addDataItem("property", "files")
        Log.i(TAG, "subscribeFiles(), req=$req")
        SdkFactory.getBinderSdk().sendLongRequest(req)
    }

    open fun subscribePages(parent: BinderFolder?, callback: Interactor.Callback<List<BinderPage>>?) {
        TODO("Not supported")
    }

    /**
     * Checked for each changed file before it is reported; the base model reports every one.
     */
    open fun canNotify(entity: EntityBase): Boolean {
        return true
    }

    open fun cleanup() {
        unsubscribeListener()
        files.clear()
    }

    /**
     * Unregisters only when an id is set, then resets it to null, so repeated calls are harmless.
     */
    protected fun unsubscribeListener() {
        if (!TextUtils.isEmpty(requestId)) {
            SdkFactory.getBinderSdk().unregisterSubscribeListener(requestId)
            requestId = null
        }
    }

    companion object {
        private const val TAG = "FolderModel"
    }
}
