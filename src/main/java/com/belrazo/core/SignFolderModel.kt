/*
 * Subscribes to the pages rather than the files of one binder, reusing the base model's
 * single-subscription bookkeeping through requestId and unsubscribeListener. subscribePages
 * registers a listener whose first reply fills an id-keyed page cache and answers the caller. No
 * file listener is passed to the base, so nothing reports changes outward.
 */
package com.belrazo.core

import com.belrazo.binder.model.SdkFactory
import com.belrazo.binder.model.entity.BinderFolder
import com.belrazo.binder.model.entity.BinderObject
import com.belrazo.binder.model.entity.BinderPage
import com.belrazo.binder.model.entity.EntityBase
import com.belrazo.binder.model.interactor.Interactor
import com.belrazo.isdk.MxBinderSdk
import com.belrazo.isdk.protocol.JsonRequest
import com.belrazo.isdk.protocol.JsonResponse
import com.belrazo.util.Log
import java.util.UUID

class SignFolderModel(binder: BinderObject) : FolderModel(binder, null) {
    /**
     * Pages keyed by id, cleared on each subscribe and on cleanup.
     */
    private val pages = mutableMapOf<String, BinderPage>()

    /**
     * Unlike the file reply, ids come from the entries under "pages" in datas. The callback gets
     * the whole cache, so a success without datas or pages still completes, with an empty list
     * right after a subscribe has cleared the cache.
     */
    private fun handlePagesResponse(response: JsonResponse?, callback: Interactor.Callback<List<BinderPage>>?) {
        if (response == null) {
            Log.w(TAG, "handlePagesResponse(), no response content!")
            return
        }
        if (response.codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            response.datas?.let {
                it.datasWithKey("pages")?.forEach { dataEntry ->
                    val id = dataEntry.stringValueWithKey("id")
                    var page = pages[id]
                    if (page == null) {
                        page = BinderPage().apply {
                            setId(id)
                            setObjectId(binder.objectId)
                        }
                        pages[id] = page
                    }
                }
            }
            callback?.onCompleted(pages.values.toList())
        } else {
            callback?.onError(response.errorCode, response.errorDescription)
        }
    }

    private fun handlePagesUpdate(response: JsonResponse?) {
        // page updates are ignored
    }

    override fun subscribeFiles(parent: BinderFolder?, callback: Interactor.Callback<List<EntityBase>>?) {
        // not supported
        TODO("Not supported")
    }

    /**
     * Mirrors the base subscribe: drop the old listener, clear the cache, register a new random
     * id, then send.
     */
    override fun subscribePages(parent: BinderFolder?, callback: Interactor.Callback<List<BinderPage>>?) {
        unsubscribeListener()
        pages.clear()
        val req = JsonRequest("RETRIEVE_LIST")
        requestId = UUID.randomUUID().toString()
        SdkFactory.getBinderSdk().registerSubscribeListener(requestId,
                object : MxBinderSdk.OnSubscribeListener {
                    override fun onExecute(response: JsonResponse, requestId: String) {
                        handlePagesResponse(response, callback)
                    }

                    override fun onResponse(response: JsonResponse, requestId: String) {
                        handlePagesUpdate(response)
                    }

                }
        )
        req.requestId = requestId
        // Unlike the base, a missing parent sends an empty item id rather than none.
        req.itemId = parent?.id ?: ""
        req.objectId = binder.objectId
        req.isSubscribe = true
        req.addDataItem("property", "pages")
        Log.i(TAG, "subscribePages(), req={}", req)
        SdkFactory.getBinderSdk().sendLongRequest(req)
    }

    /**
     * Base cleanup unregisters the listener and clears the files; pages are cleared after it.
     */
    override fun cleanup() {
        super.cleanup()
        pages.clear()
    }

    companion object {
        internal val TAG = "SignFolderModel"
    }
}
