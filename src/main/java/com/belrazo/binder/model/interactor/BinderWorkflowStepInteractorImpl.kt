/*
 * Keeps a live, insertion-ordered map of activity feeds for one workflow step, fed by a binder SDK
 * subscription. init must run before anything else: it stores the step and the listener and
 * creates the map that both response handlers read and write. subscribeActivities drops any
 * earlier subscription, registers a listener under a fresh random id and sends a long subscribe
 * request carrying that same id. The first snapshot goes through handleActivitiesResponse to the
 * caller's callback, while later pushes go through handleActivitiesUpdates to the listener given
 * in init. cleanup unregisters the listener.
 */
package com.belrazo.binder.model.interactor

import android.text.TextUtils
import com.belrazo.binder.model.SdkFactory
import com.belrazo.binder.model.entity.BinderFeed
import com.belrazo.binder.model.entity.WorkflowStep
import com.belrazo.isdk.MxBinderSdk
import com.belrazo.isdk.protocol.JsonRequest
import com.belrazo.isdk.protocol.JsonResponse
import com.belrazo.util.Log
import java.util.LinkedHashMap
import java.util.UUID

private const val TAG = "BinderWorkflowStepInteractor"

class BinderWorkflowStepInteractorImpl : BinderWorkflowStepInteractor {

    /**
     * The SDK is fetched on first use, not when the interactor is built.
     */
    private val sdkLazy = lazy { SdkFactory.getBinderSdk() }
    private val binderSdk: MxBinderSdk
        get() = sdkLazy.value

    private var step: WorkflowStep? = null
    private var activitiesCallback: OnBinderWorkflowStepActivitiesCallback? = null

    /**
     * Null or empty means there is no active subscription, and unsubscribe checks this before
     * unregistering.
     */
    private var subscriptionId: String? = null

    //keep feed UniqueId ->BinderFeed map
    lateinit var mFeeds: MutableMap<String, BinderFeed>

    override fun init(step: WorkflowStep?, callback: OnBinderWorkflowStepActivitiesCallback) {
        this.step = step
        this.activitiesCallback = callback

        // A new map on each init drops feeds from any earlier step, and LinkedHashMap keeps feeds
        // in the order they were first added.
        mFeeds = LinkedHashMap()
    }

    override fun subscribeActivities(callback: Interactor.Callback<List<BinderFeed>>?) {
        Log.d(TAG, "subscribeActivities: ")
        // Unsubscribing first means repeated calls leave only one listener registered.
        unsubscribe()

        val req = JsonRequest("RETRIEVE_LIST")
        //Associate request id with subscription id, which is also used for unsubscription
        subscriptionId = UUID.randomUUID().toString()
        binderSdk.registerSubscribeListener(subscriptionId,
                object : MxBinderSdk.OnSubscribeListener {
                    override fun onExecute(response: JsonResponse, reqId: String) {
                        handleActivitiesResponse(response, callback)
                    }

                    override fun onResponse(response: JsonResponse, reqId: String) {
                        handleActivitiesUpdates(response)
                    }
                })
        req.requestId = subscriptionId
        req.objectId = step?.objectId
        req.itemId = step?.id
        req.isSubscribe = true
        req.addDataItem("property", "activities")
        Log.i(TAG, "subscribeActivities(), req={}", req)
        binderSdk.sendLongRequest(req)
    }

    private fun handleActivitiesResponse(response: JsonResponse?, callback: Interactor.Callback<List<BinderFeed>>?) {
        if (null == response) {
            Log.w(TAG, "handleActivitiesResponse(), no response")
            return
        }
        if (response.codeType == JsonResponse.ResponseCodeType.SUCCESS) {

            val activities = response.datas.datasWithKey("activities")
            // Snapshot entries are merged into the map, so an id already present is replaced with
            // a new instance, and the callback gets a copy of every stored value, including feeds
            // kept from earlier.
            activities?.forEach { activity ->
                val feedId = activity.stringValueWithKey("id")
                val feed = BinderFeed.newInstance(feedId, step?.objectId)
                mFeeds.put(feedId, feed)
            }
            if (callback != null) {
                callback.onCompleted(ArrayList(mFeeds.values))
            }
        } else {
            // On failure the map is left as it was and only the callback hears of it.
            if (callback != null) {
                callback.onError(response.errorCode, response.errorDescription)
            }
        }
    }

    private fun handleActivitiesUpdates(response: JsonResponse?) {
        if (null == response) {
            Log.w(TAG, "handleActivitiesUpdates(), no response")
            return
        }
        Log.d(TAG, "handleActivitiesUpdates: $response")
        // Pushes that are not SUCCESS are dropped without notice.
        if (response.codeType == JsonResponse.ResponseCodeType.SUCCESS) {

            val updatedFeeds = ArrayList<BinderFeed>()
            val createdFeeds = ArrayList<BinderFeed>()
            val deletedFeeds = ArrayList<BinderFeed>()

            val activities = response.datas.datasWithKey("activities")
            activities?.forEach { activity ->
                val feedId = activity.stringValueWithKey("id")
                val operation = activity.stringValueWithKey("operation")
                // Example: one push with ADD for a new id, DELETE for a stored id and UPDATE for
                // an unknown id yields one created feed, one deleted feed and no updated feed.
                if ("ADD" == operation) {
                    var feed = mFeeds.get(feedId)
                    if (feed == null) {
                        feed = BinderFeed.newInstance(feedId, step?.objectId)
                        mFeeds.put(feedId, feed)
                    }
                    // ADD for an id already in the map reuses the stored feed and still reports it
                    // as created.
                    feed?.let { createdFeeds.add(it) }
                } else if (("UPDATE" == operation)) {
                    mFeeds.get(feedId)?.let { updatedFeeds.add(it) }
                } else if ("DELETE" == operation) {
                    mFeeds.remove(feedId)?.let { deletedFeeds.add(it) }
                }
            }
            // Each listener method fires at most once per push, only with a non-empty list, in the
            // order created, updated, deleted.
            if (createdFeeds.isNotEmpty())
                activitiesCallback?.onWorkflowStepActivitiesCreated(createdFeeds)

            if (updatedFeeds.isNotEmpty())
                activitiesCallback?.onWorkflowStepActivitiesUpdated(updatedFeeds)

            if (deletedFeeds.isNotEmpty())
                activitiesCallback?.onWorkflowStepActivitiesDeleted(deletedFeeds)

        }
    }

    override fun cleanup() {
        unsubscribe()
    }

    private fun unsubscribe() {
        if (!TextUtils.isEmpty(subscriptionId)) {
            binderSdk.unregisterSubscribeListener(subscriptionId)
            // Clearing the id makes a second call do nothing.
            subscriptionId = null
        }
    }
}
