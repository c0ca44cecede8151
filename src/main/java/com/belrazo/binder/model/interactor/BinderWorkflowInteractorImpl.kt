package com.belrazo.binder.model.interactor

import android.text.TextUtils
import com.belrazo.binder.model.SdkFactory
import com.belrazo.binder.model.entity.BinderTodo
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.entity.BinderWorkflow
import com.belrazo.binder.model.entity.SignatureFile
import com.belrazo.binder.model.entity.WorkflowStep
import com.belrazo.isdk.MxBinderSdk
import com.belrazo.isdk.protocol.JsonRequest
import com.belrazo.isdk.protocol.JsonResponse
import com.belrazo.util.Log
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

private const val TAG = "BinderWorkflowInteractor"

/**
 * Manages one workflow set by init(): one workflow subscription, one steps subscription with a
 * cache keyed by step id, and one-shot step and status requests.
 */
class BinderWorkflowInteractorImpl : BinderWorkflowInteractor {
    private var workflow: BinderWorkflow? = null
    private var workflowCallback: OnBinderWorkflowCallback? = null
    private var stepsCallback: OnBinderWorkflowStepsCallback? = null
    private var workflowSubscribeId: String? = null
    private var stepsSubscribeId: String? = null
    /**
     * Filled only by the steps subscription handlers and reset by init(). init() must run before
     * subscribeSteps(), or the first access throws UninitializedPropertyAccessException.
     */
    lateinit var mWorkflowSteps: MutableMap<String, WorkflowStep>
    private val sdk: MxBinderSdk by lazy { SdkFactory.getBinderSdk() }

    private fun handleStepsResponse(resp: JsonResponse?, callback: Interactor.Callback<List<WorkflowStep>>?) {
        // A null response is only logged, and the callback is never invoked.
        resp ?: run {
            Log.w(TAG, "handleStepsResponse(), no response")
            return
        }
        if (resp.codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            resp.datas.datasWithKey("steps")?.forEach {
                val stepId = it.stringValueWithKey("id")
                val newStep = WorkflowStep(workflow?.objectId, stepId)
                mWorkflowSteps[stepId] = newStep
            }
            // The callback receives a copy of the cached values in insertion order, so later cache
            // changes do not alter the delivered list.
            callback?.onCompleted(ArrayList(mWorkflowSteps.values))
        } else {
            callback?.onError(resp.errorCode, resp.errorDescription)
        }
    }

    private fun handleStepsUpdates(resp: JsonResponse?) {
        resp ?: run {
            Log.w(TAG, "handleStepsUpdates(), no response")
            return
        }

        Log.d(TAG, "handleStepsUpdates: $resp")
        if (resp.codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            val createdSteps = ArrayList<WorkflowStep>()
            val updatedSteps = ArrayList<WorkflowStep>()
            val deletedSteps = ArrayList<WorkflowStep>()
            resp.datas.datasWithKey("steps")?.forEach {
                val stepId = it.stringValueWithKey("id")
                val operation = it.stringValueWithKey("operation")
                if ("ADD" == operation) {
                    // A duplicate ADD keeps the cached instance instead of replacing it, but it is
                    // still reported in createdSteps.
                    val step = mWorkflowSteps[stepId] ?: let {
                        val newStep = WorkflowStep(workflow?.objectId, stepId)
                        mWorkflowSteps[stepId] = newStep
                        newStep
                    }
                    createdSteps.add(step)
                } else if ("UPDATE" == operation) {
                    // UPDATE for an id not in the cache is dropped and never reaches
                    // stepsCallback.
                    mWorkflowSteps[stepId]?.let {
                        updatedSteps.add(it)
                    }
                } else if ("DELETE" == operation) {
                    // DELETE is reported only when the id was cached, so an unknown id produces no
                    // callback.
                    mWorkflowSteps.remove(stepId)?.let {
                        deletedSteps.add(it)
                    }
                }
            }

            // The callbacks fire in the order created, updated, deleted, once per batch each, and
            // only when that batch is non-empty.
            if (createdSteps.isNotEmpty()) {
                stepsCallback?.onWorkflowStepsCreated(createdSteps)
            }
            if (updatedSteps.isNotEmpty()) {
                stepsCallback?.onWorkflowStepsUpdated(updatedSteps)
            }
            if (deletedSteps.isNotEmpty()) {
                stepsCallback?.onWorkflowStepsDeleted(deletedSteps)
            }
        }
    }

    private fun unsubscribeWorkflow() {
        // The id is cleared after unregistering, so a second call does nothing.
        if (!TextUtils.isEmpty(workflowSubscribeId)) {
            sdk.unregisterSubscribeListener(workflowSubscribeId)
            workflowSubscribeId = null
        }
    }

    private fun unsubscribeSteps() {
        if (!TextUtils.isEmpty(stepsSubscribeId)) {
            sdk.unregisterSubscribeListener(stepsSubscribeId)
            stepsSubscribeId = null
        }
    }

    private fun handleWorkflowUpdates(resp: JsonResponse) {
        if (resp.codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            resp.datas?.datasWithKey("workflows")?.forEach {
                val operation = it.stringValueWithKey("operation")
                // Only UPDATE and DELETE reach workflowCallback, once per matching entry and
                // without the workflow id. ADD entries are ignored.
                when (operation) {
                    "ADD" -> {
                    }
                    "UPDATE" -> workflowCallback?.onWorkflowUpdated()
                    "DELETE" -> workflowCallback?.onWorkflowDeleted()
                }
            }
        }
    }

    private fun onSkipStepResponse(callback: Interactor.Callback<Void>?, resp: JsonResponse, reqId: String) {
        if (resp.codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            callback?.onCompleted(null)
        } else {
            callback?.onError(resp.errorCode, resp.errorDescription)
        }
    }

    private fun onCancelFlowResponse(callback: Interactor.Callback<Void>?, resp: JsonResponse, reqId: String) {
        if (resp.codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            callback?.onCompleted(null)
        } else {
            callback?.onError(resp.errorCode, resp.errorDescription)
        }
    }

    private fun onAddFlowStepResponse(callback: Interactor.Callback<Void>?, resp: JsonResponse, reqId: String) {
        Log.d(TAG, "addFlowStepAfter: resp={}", resp)
        if (resp.isRequestSuccess) {
            callback?.onCompleted(null)
        } else {
            callback?.onError(resp.errorCode, resp.errorDescription)
        }
    }

    private fun onRemoveFlowStepResponse(callback: Interactor.Callback<Void>?, resp: JsonResponse, reqId: String) {
        if (resp.codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            callback?.onCompleted(null)
        } else {
            callback?.onError(resp.errorCode, resp.errorDescription)
        }
    }

    private fun onBatchUpdateResponse(onSuccess: (() -> Unit)?, onFailure: ((errorCode: Int, errorMsg: String?) -> Unit)?,
                                      resp: JsonResponse, reqId: String) {
        if (resp.codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            onSuccess?.invoke()
        } else {
            onFailure?.invoke(resp.errorCode, resp.errorDescription)
        }
    }

    private fun onUpdateFlowStatusResponse(onSuccess: (() -> Unit)?, onFailure: ((errorCode: Int, errorMsg: String?) -> Unit)?,
                                      resp: JsonResponse, reqId: String) {
        if (resp.codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            onSuccess?.invoke()
        } else {
            onFailure?.invoke(resp.errorCode, resp.errorDescription)
        }
    }

    override fun init(workflow: BinderWorkflow?, callback: OnBinderWorkflowCallback?,
                      stepCallback: OnBinderWorkflowStepsCallback?) {
        this.workflow = workflow
        this.workflowCallback = callback
        this.stepsCallback = stepCallback
        // Calling init() again discards every cached step.
        this.mWorkflowSteps = mutableMapOf()
    }

    override fun subscribe() {
        Log.d(TAG, "subscribe: ")
        // Re-subscribing drops the earlier workflow listener before a new id is generated.
        unsubscribeWorkflow()
        val req = JsonRequest("RETRIEVE_LIST")
        workflowSubscribeId = UUID.randomUUID().toString()
        sdk.registerSubscribeListener(workflowSubscribeId, object : MxBinderSdk.OnSubscribeListener {
            override fun onResponse(resp: JsonResponse, reqId: String) {
                handleWorkflowUpdates(resp)
            }

            override fun onExecute(resp: JsonResponse, reqId: String) {

            }
        })

        req.requestId = workflowSubscribeId
        req.objectId = workflow?.objectId
        req.isSubscribe = true
        req.addDataItem("property", "workflows")
        Log.i(TAG, "subscribe(), req={}", req)
        sdk.sendLongRequest(req)
    }

    override fun subscribeSteps(callback: Interactor.Callback<List<WorkflowStep>>?) {
        Log.d(TAG, "subscribeSteps: ")
        // Any previous steps listener is unregistered first, so at most one steps subscription per
        // instance stays registered.
        unsubscribeSteps()
        val req = JsonRequest("RETRIEVE_LIST")
        stepsSubscribeId = UUID.randomUUID().toString()
        sdk.registerSubscribeListener(stepsSubscribeId, object : MxBinderSdk.OnSubscribeListener {
            override fun onResponse(resp: JsonResponse, reqId: String) {
                handleStepsUpdates(resp)
            }

            // onExecute delivers the full list, which fills the cache and answers the caller.
            // onResponse carries per-step operations and only notifies stepsCallback.
            override fun onExecute(resp: JsonResponse, reqId: String) {
                Log.d(TAG, "subscribeSteps onExecute: $resp")
                handleStepsResponse(resp, callback)
            }
        })

        // The request id is the same id the listener was registered under.
        req.requestId = stepsSubscribeId
        req.objectId = workflow?.objectId
        req.itemId = workflow?.id
        req.isSubscribe = true
        req.addDataItem("property", "steps")
        Log.i(TAG, "subscribeSteps(), req={}", req)
        sdk.sendLongRequest(req)
    }

    override fun getSteps(): List<WorkflowStep> {
        // This returns the workflow's own step list, not the cache built by the subscription.
        return if (workflow == null) {
            Log.w(TAG, "getSteps: invalid workflow!")
            emptyList()
        } else {
            workflow!!.getSteps()
        }
    }

    /**
     * Only the listeners are released. The workflow, the callbacks and the step cache stay set.
     */
    override fun cleanup() {
        unsubscribeWorkflow()
        unsubscribeSteps()
    }

    override fun skipFlowStep(step: WorkflowStep, callback: Interactor.Callback<Void>?) {
        val req = JsonRequest("SKIP_WORKFLOW_STEP")
        req.requestId = UUID.randomUUID().toString()
        req.objectId = workflow?.objectId
        req.addDataItem("workflow_id", workflow?.id)
        req.addDataItem("step_id", step.id)
        Log.i(TAG, "skipFlowStep(), req={}", req)
        sdk.sendRequest(req) { resp, reqId -> onSkipStepResponse(callback, resp, reqId) }
    }

    override fun cancelFlow(callback: Interactor.Callback<Void>?) {
        val req = JsonRequest("CANCEL_WORKFLOW")
        req.requestId = UUID.randomUUID().toString()
        req.objectId = workflow?.objectId
        req.addDataItem("workflow_id", workflow?.id)
        Log.i(TAG, "cancelFlow(), req={}", req)
        sdk.sendRequest(req) { resp, reqId -> onCancelFlowResponse(callback, resp, reqId) }
    }

    override fun addFlowStep(step: WorkflowStep, data: NewWorkflowStepData, callback: Interactor.Callback<Void>?) {
        val req = JsonRequest("ADD_WORKFLOW_STEP")
        req.requestId = UUID.randomUUID().toString()
        req.objectId = workflow?.objectId
        req.itemId = workflow?.id
        req.addDataItem("type", data.type)
        req.addDataItem("tmp_board_id", data.tempBinderId)
        req.addDataItem("tmp_board_view_token", data.viewToken)
        req.addDataItem("order_number", data.orderNum.toString())

        when (data.type) {
            // e-sign step
            50 -> {
                // This cast is outside the try, so an actionObj that is not a SignatureFile throws
                // out of addFlowStep.
                val esignFile = data.actionObj as SignatureFile
                val json = JSONObject()
                req.addDataItem("name", esignFile.name)
                // If building the JSON fails, the trace is printed and the partly filled object is
                // still sent.
                try {
                    json.put("name", esignFile.name)
                    json.put("description", esignFile.description)
                    json.put("due_date", esignFile.dueDate)
                    json.put("sequence", esignFile.sequence)

                    val signees = JSONArray()
                    esignFile.orderedSignees.forEach {
                        val signee = JSONObject()
                        signee.put("sequence", it.sequence)
                        signee.put("assignee_user_id", it.actor.userId)
                        signees.put(signee)
                    }
                    json.putOpt("signees", signees)


                } catch (e: Exception) {
                    e.printStackTrace()
                }
                req.addDataItem("esign", json.toString())

            }
            // todo step
            60 -> {
                // actionObj must be a BinderTodo for type 60, or the cast throws before any
                // request is sent.
                val todo = data.actionObj as BinderTodo
                req.addDataItem("name", todo.name)

                val json = JSONObject()
                try {
                    if (!TextUtils.isEmpty(todo.name)) {
                        json.put("name", todo.name)
                    }
                    if (todo.note != null) {
                        json.put("note", todo.note)
                    }
                    // A due date of 0 is left out of the payload.
                    if (todo.dueDate != 0L) {
                        json.put("due_date", todo.dueDate)
                    }
                    json.put("editable_editor_type", todo.editableEditorType)
                    json.put("completable_editor_type", todo.completableEditorType)

                    // Only the first assignee is used. With no assignees, an empty user id is
                    // sent.
                    val userId = if (!data.assignees.isEmpty()) {
                        data.assignees[0].userId
                    } else {
                        ""
                    }

                    json.put("assignee_user_id", userId)
                    json.put("sequence", todo.sequence)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                req.addDataItem("todo", json.toString())
            }
            // transaction-based steps
            20,
            30,
            40,
            41 -> {
                // Types 20, 30, 40 and 41 all require a BinderTransaction in actionObj.
                val transaction = data.actionObj as BinderTransaction
                req.addDataItem("name", transaction.title)

                val json = JSONObject()
                try {
                    if (!TextUtils.isEmpty(transaction.title)) {
                        json.put("title", transaction.title)
                    }
                    if (transaction.subtitle != null) {
                        json.put("sub_title", transaction.subtitle)
                    }
                    if (transaction.expiryDate != 0L) {
                        json.put("expiration_date", transaction.expiryDate)
                    }

                    val steps = JSONArray()
                    json.put("sequence", transaction.sequence)
                    // Assignees are matched to transaction steps by index. Steps beyond the
                    // assignee list get an empty user id, for example 3 steps with 2 assignees
                    // leaves the third as "".
                    for ((i, transactionStep) in transaction.steps.withIndex()) {
                        val stepJson = JSONObject()
                        stepJson.put("sequence", transactionStep.sequence)
                        val userId = if (data.assignees.size > i) {
                            data.assignees[i].userId
                        } else {
                            ""
                        }
                        stepJson.put("assignee_user_id", userId)
                        stepJson.put("actions", transactionStep.actionsAsJson)
                        steps.put(stepJson)
                    }
                    json.put("steps", steps)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                req.addDataItem("transaction", json.toString())
            }
            else -> {
                Log.w(TAG, "addFlowStepAfter: step type not supported!")
            }
        }

        Log.d(TAG, "addFlowStepAfter: req={}", req)
        sdk.sendRequest(req) { resp, reqId -> onAddFlowStepResponse(callback, resp, reqId) }
    }

    override fun removeFlowStep(step: WorkflowStep, callback: Interactor.Callback<Void>?) {
        val req = JsonRequest("DELETE_WORKFLOW_STEP")
        req.requestId = UUID.randomUUID().toString()
        req.objectId = workflow?.objectId
        req.itemId = workflow?.id
        req.addDataItem("step_id", step.id)
        Log.i(TAG, "removeFlowStep(), req={}", req)
        sdk.sendRequest(req) { resp, reqId -> onRemoveFlowStepResponse(callback, resp, reqId) }
    }

    /**
     * Renumbers the given steps in list order starting above baseOrderNumber. The result goes to
     * the lambdas rather than an Interactor.Callback.
     */
    override fun updateStepOrderNumbers(steps: List<WorkflowStep>, baseOrderNumber: Float,
                                        onSuccess: (() -> Unit)?,
                                        onFailure: ((errorCode: Int, errorMsg: String?) -> Unit)?) {
        // An empty list sends no request and reports success at once, so callers need no special
        // case.
        if (steps.isEmpty()) {
            Log.w(TAG, "updateStepOrderNumbers: empty step list, do nothing.")
            onSuccess?.invoke()
            return
        }

        val req = JsonRequest("BATCH_UPDATE_WORKFLOW_STEP")
        req.requestId = UUID.randomUUID().toString()
        req.objectId = workflow?.objectId
        req.itemId = workflow?.id
        val stepArray = JSONArray()
        var newOrderNum = baseOrderNumber
        steps.forEach {
            // The increment comes before each use, so the first step gets baseOrderNumber + 100.
            // For example, 200 with three steps gives 300, 400, 500, each sent as a Float string
            // such as "300.0".
            newOrderNum += 100f
            val jo = JSONObject()
            jo.put("step_id", it.id)
            jo.put("order_number", newOrderNum.toString())
            stepArray.put(jo)
        }
        req.addDataItem("steps", stepArray)
        req.addOptionItem("supress_feed", true)
        Log.i(TAG, "updateStepOrderNumbers(), req={}", req)
        sdk.sendRequest(req) { resp, reqId -> onBatchUpdateResponse(onSuccess, onFailure, resp, reqId) }
    }

    override fun updateFlowStatus(newStatus: Int,
                                  onSuccess: (() -> Unit)?,
                                  onFailure: ((errorCode: Int, errorMsg: String?) -> Unit)?) {
        Log.d(TAG, "updateFlowStatus: newStatus=$newStatus")
        val req = JsonRequest("UPDATE_WORKFLOW_STATUS")
        req.requestId = UUID.randomUUID().toString()
        req.objectId = workflow?.objectId
        req.addDataItem("workflow_id", workflow?.id)
        req.addDataItem("workflow_status", newStatus)
        req.addOptionItem("supress_feed", true)
        Log.i(TAG, "updateFlowStatus(), req={}", req)
        sdk.sendRequest(req) { resp, reqId -> onUpdateFlowStatusResponse(onSuccess, onFailure, resp, reqId) }
    }

}
