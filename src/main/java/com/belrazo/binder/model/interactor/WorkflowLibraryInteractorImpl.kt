/*
 * Loads workflow templates for the current user and organization, and creates a board from a
 * chosen template. retrieveTemplates runs two suspending wrappers one after the other on the main
 * dispatcher. Each wrapper sends a JSON request, rebuilds its own cache map from the
 * "workflow_templates" list, and resumes with the map's values or throws a TemplateListException.
 * useTemplate builds a USE_WORKFLOW_TEMPLATE request from CreateFlowData; on success it looks the
 * new board up by id, so the callback receives the binder. On error 413 with error data, it
 * reports the failure and then deletes the board named in that data.
 */
package com.belrazo.binder.model.interactor

import android.text.TextUtils
import com.belrazo.binder.model.entity.BinderObject
import com.belrazo.binder.model.entity.UserBinder
import com.belrazo.isdk.MxBinderSdk
import com.belrazo.isdk.protocol.JsonRequest
import com.belrazo.isdk.protocol.JsonResponse
import com.belrazo.util.Log
import java.util.LinkedHashMap
import java.util.UUID
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject

class WorkflowLibraryInteractorImpl : WorkflowLibraryInteractor {
    /**
     * The SDK instance is fetched on the first request, not when the interactor is built.
     */
    private val binderSdkLazy: Lazy<MxBinderSdk> = lazy { MxBinderSdk.getInstance() }
    private val binderSdk: MxBinderSdk
        get() = binderSdkLazy.value
    /**
     * Keyed by template id, and kept in the server's order. Each successful user-list response
     * clears and refills it, so it holds only the latest list.
     */
    private val userTemplates = LinkedHashMap<String, UserBinder>()
    /**
     * Same rules as userTemplates, but filled only from the organization list response.
     */
    private val orgTemplates = LinkedHashMap<String, UserBinder>()

    /**
     * Suspends until the SDK callback runs, then resumes exactly once: with the parsed list on
     * SUCCESS, or with a TemplateListException on any other code type.
     */
    private suspend fun retrieveUserTemplates() = suspendCancellableCoroutine<List<UserBinder>> { conti ->
        val req = JsonRequest("RETRIEVE_LIST")
        req.requestId = UUID.randomUUID().toString()
        // The user id is both the request's target object and the owner id given to each
        // UserBinder built below.
        val currentUserId = MyProfileInteractorImpl.getInstance().currentUser.userId
        req.objectId = currentUserId
        req.addDataItem("property", "workflow_templates")
        Log.d("WorkflowLibraryInteractor", "retrieveUserTemplates, req={}", req)
        binderSdk.sendRequest(req) { response, _ ->
            when (response.codeType) {
                JsonResponse.ResponseCodeType.SUCCESS -> {
                    userTemplates.clear()
                    response.datas?.apply {
                        datasWithKey("workflow_templates")?.forEach { data ->
                            val templateId = data.stringValueWithKey("id")
                            // With duplicate ids the first entry is kept; for example, ids [a, b,
                            // a] yield two binders, a then b.
                            if (userTemplates[templateId] == null) {
                                userTemplates[templateId] = UserBinder(currentUserId, templateId)
                            }
                        }
                    }
                    // A success without data lists no templates.
                    conti.resume(userTemplates.values.toList(), null)
                }
                // A failure ends the wait too; retrieveTemplates hands it to the callback.
                else -> conti.resumeWithException(TemplateListException(response.errorCode, response.errorDescription))
            }
        }
    }

    private suspend fun retrieveOrgTemplates() = suspendCancellableCoroutine<List<UserBinder>> { conti ->
        val req = JsonRequest("LIST_WORKFLOW_TEMPLATES")
        req.requestId = UUID.randomUUID().toString()
        // The organization id plays the same two roles that the user id plays in
        // retrieveUserTemplates.
        val currentOrgId = MyProfileInteractorImpl.getInstance().orgId
        req.objectId = currentOrgId
        Log.d("WorkflowLibraryInteractor", "retrieveOrgTemplates, req={}", req)
        binderSdk.sendRequest(req) {response, _ ->
            when (response.codeType) {
                JsonResponse.ResponseCodeType.SUCCESS -> {
                    orgTemplates.clear()
                    response.datas?.apply {
                        datasWithKey("workflow_templates")?.forEach { data ->
                            val templateId = data.stringValueWithKey("id")
                            if (orgTemplates[templateId] == null) {
                                orgTemplates[templateId] = UserBinder(currentOrgId, templateId)
                            }
                        }
                    }
                    // toList copies the values, so the returned list is unaffected when a later
                    // response clears the map.
                    conti.resume(orgTemplates.values.toList(), null)
                }
                else -> conti.resumeWithException(TemplateListException(response.errorCode, response.errorDescription))
            }
        }
    }

    override fun retrieveTemplates(callback: Interactor.Callback<List<UserBinder>>?) {
        Log.d("WorkflowLibraryInteractor", "retrieveTemplates: ")
        // MainScope runs on the main dispatcher, so the callback is invoked on the main thread.
        MainScope().launch {
            try {
                val userTemplates = retrieveUserTemplates()
                // Runs only after the user list has succeeded, so the two requests never overlap.
                val orgTemplates = retrieveOrgTemplates()
                // Plain concatenation with user templates first. For example, user [a, b] and org
                // [c] give [a, b, c]; an id present in both lists appears twice.
                callback?.onCompleted((userTemplates + orgTemplates))
            } catch (e: TemplateListException) {
                // The first list that fails ends the retrieval.
                callback?.onError(e.errorCode, e.message)
            }
        }
    }

    override fun useTemplate(data: CreateFlowData, callback: Interactor.Callback<UserBinder>?) {
        Log.d("WorkflowLibraryInteractor", "useTemplate: data=$data")
        val req = JsonRequest("USE_WORKFLOW_TEMPLATE")
        req.requestId = UUID.randomUUID().toString()
        val currentUserId = MyProfileInteractorImpl.getInstance().currentUser.userId
        req.objectId = currentUserId
        // TextUtils.isEmpty treats null as empty, so a missing template id or topic leaves its key
        // out of the request.
        if (!TextUtils.isEmpty(data.templateId)) {
            req.addDataItem("template_board_id", data.templateId)
        }
        if (!TextUtils.isEmpty(data.topic)) {
            req.addDataItem("name", data.topic)
        }
        // The welcome message is always sent, trimmed, even when it is blank.
        req.addDataItem("welcome_msg", data.welcomeMessage.trim())
        // Each map entry becomes one role object; for example, "Reviewer" mapped to a user with id
        // u1 yields [{"role_name":"Reviewer","role_user":"u1"}].
        if (data.assignedRoles.isNotEmpty()) {
            val array = JSONArray()
            data.assignedRoles.forEach { entry ->
                val roleJson = JSONObject().apply {
                    put("role_name", entry.key)
                    put("role_user", entry.value.userId)
                }
                array.put(roleJson)
            }
            req.addDataItem("roles", array)
        }
        // The viewer keys are sent only when addedViewers is present, and each list only when it
        // has at least one id.
        data.addedViewers?.apply {
            if (!userIds.isNullOrEmpty()) {
                req.addDataItem("viewers", userIds)
            }
            if (!teamIds.isNullOrEmpty()) {
                req.addDataItem("viewer_teams", teamIds)
            }
        }
        Log.d("WorkflowLibraryInteractor", "useTemplate: req=$req")
        binderSdk.sendRequest(req) { response, _ ->
            when (response.codeType) {
                JsonResponse.ResponseCodeType.SUCCESS -> {
                    Log.d("WorkflowLibraryInteractor", "useTemplate: success")
                    // An empty board id is handled the same way as a missing one.
                    val boardId = response.datas.stringValueWithKey("board_id").takeIf { !TextUtils.isEmpty(it) }
                    if (boardId != null) {
                        val interactor = UserBindersInteractorImpl()
                        // The caller's callback is handed to queryBinder, so completion is
                        // reported with the looked-up binder rather than with the raw response.
                        interactor.queryBinder(boardId, callback)
                    } else {
                        // A locally chosen 404 signals a success response that carries no board
                        // id.
                        callback?.onError(404, "empty board id")
                    }
                }
                JsonResponse.ResponseCodeType.ERROR -> {
                    Log.e("WorkflowLibraryInteractor", "useTemplate: errorCode=${response.errorCode}, message=${response.errorDescription}")
                    // The error is reported before any cleanup, so the caller sees the failure
                    // whatever the delete below does.
                    callback?.onError(response.errorCode, response.errorDescription)
                    val errorData = response.error
                    // Cleanup runs only for code 413, and only when the response carries error
                    // data.
                    if (response.errorCode == 413 && errorData != null) {
                        // the board was created anyway; remove it
                        val boardId = errorData.stringValueWithKey("board_id")
                        Log.d("WorkflowLibraryInteractor", "useTemplate: boardId=$boardId")
                        if (!TextUtils.isEmpty(boardId)) {
                            // A binder object holding just the board id is what gets passed to
                            // BinderInteractorImpl.
                            val binder = BinderObject().apply {
                                objectId = boardId
                            }
                            val binderInteractor = BinderInteractorImpl(binder)
                            // The delete result is only logged; the caller's callback has already
                            // been notified above.
                            binderInteractor.deleteBinder(object : Interactor.Callback<Void?> {
                                override fun onCompleted(data: Void?) {
                                    Log.d("WorkflowLibraryInteractor", "deleteBinder: success")
                                }

                                override fun onError(errorCode: Int, message: String?) {
                                    Log.d("WorkflowLibraryInteractor", "deleteBinder: errorCode=$errorCode, message=$message")
                                }
                            })
                        }
                    }
                }
            }
        }
    }

}

/**
 * A template list request that did not succeed, with the server's error code and description.
 */
private class TemplateListException(val errorCode: Int, message: String?) : Exception(message)
