package com.belrazo.binder.model.interactor

import com.belrazo.binder.model.SdkFactory
import com.belrazo.binder.model.entity.AbsTodo
import com.belrazo.binder.model.entity.BinderObject
import com.belrazo.binder.model.entity.BinderTodo
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.entity.SignatureFile
import com.belrazo.isdk.protocol.JsonRequest
import com.belrazo.isdk.protocol.JsonResponse
import com.belrazo.util.Log
import java.util.UUID

private const val TAG = "ViewTokenInteractor"

class ViewTokenInteractorImpl : ViewTokenInteractor {
    /**
     * Set by init; reading it earlier throws UninitializedPropertyAccessException, which happens
     * when readBinder has to build a request.
     */
    private lateinit var viewToken: String

    /**
     * Null until readBinder finds a board id; once set, later calls use it without sending another
     * request.
     */
    private var accessBinder: BinderObject? = null

    override fun init(viewToken: String) {
        Log.d(TAG, "init: ")
        this.viewToken = viewToken
    }

    override fun findTodoObject(sequence: Long, callback: Interactor.Callback<BinderTodo>?) {
        Log.d(TAG, "findTodoObject: sequence=$sequence")
        accessBinder?.let { binder ->
            val todoListInteractor = BinderTodoListInteractorImpl()
            todoListInteractor.init(binder, null)
            todoListInteractor.retrieveAllTodoList(object : Interactor.Callback<List<AbsTodo>> {
                override fun onCompleted(response: List<AbsTodo>?) {
                    // Pick the todo whose sequence matches the requested one
                    val todo = response?.filterIsInstance<BinderTodo>()?.firstOrNull { it.sequence == sequence }
                    if (todo != null) {
                        callback?.onCompleted(todo)
                    } else {
                        callback?.onError(404, "cannot find the todo")
                    }
                }

                override fun onError(errorCode: Int, message: String?) {
                    callback?.onError(errorCode, message)
                }
            })
        } ?: readBinder(object : Interactor.Callback<BinderObject> {
            override fun onCompleted(response: BinderObject?) {
                // The response is ignored because the retry reads the board from accessBinder.
                findTodoObject(sequence, callback)
            }

            override fun onError(errorCode: Int, message: String?) {
                callback?.onError(errorCode, message)
            }
        })
    }

    override fun findTransactionObject(
        sequence: Long,
        callback: Interactor.Callback<BinderTransaction>?
    ) {
        Log.d(TAG, "findTransactionObject: sequence=$sequence")
        // Same pattern as findTodoObject, but transactions come from a BinderInteractorImpl built
        // around the stored board.
        accessBinder?.let { binder ->
            val binderInteractor = BinderInteractorImpl(binder)
            binderInteractor.retrieveTransactions(object : Interactor.Callback<List<BinderTransaction>> {
                override fun onCompleted(response: List<BinderTransaction>?) {
                    // Pick the transaction whose sequence matches the requested one
                    val transaction = response?.firstOrNull { it.sequence == sequence }
                    if (transaction != null) {
                        callback?.onCompleted(transaction)
                    } else {
                        callback?.onError(404, "cannot find the transaction")
                    }
                }

                override fun onError(errorCode: Int, message: String?) {
                    callback?.onError(errorCode, message)
                }
            })
        } ?: readBinder(object : Interactor.Callback<BinderObject> {
            override fun onCompleted(response: BinderObject?) {
                findTransactionObject(sequence, callback)
            }

            override fun onError(errorCode: Int, message: String?) {
                callback?.onError(errorCode, message)
            }
        })
    }

    override fun findESignObject(sequence: Long, callback: Interactor.Callback<SignatureFile>?) {
        Log.d(TAG, "findESignObject: ")
        // Same pattern again; signature files are fetched through a file and folder interactor.
        accessBinder?.let { binder ->
            val fileFolderInteractor = BinderFileFolderInteractorImpl()
            // Only the board is passed; the other two arguments are null.
            fileFolderInteractor.init(binder, null, null)
            fileFolderInteractor.retrieveSignatureFiles(object : Interactor.Callback<List<SignatureFile>> {
                override fun onCompleted(response: List<SignatureFile>?) {
                    // Pick the signature file whose sequence matches the requested one
                    val signatureFile = response?.firstOrNull { it.sequence == sequence }
                    if (signatureFile != null) {
                        callback?.onCompleted(signatureFile)
                    } else {
                        callback?.onError(404, "cannot find the signature file")
                    }
                }

                override fun onError(errorCode: Int, message: String?) {
                    callback?.onError(errorCode, message)
                }
            })
        } ?: readBinder(object : Interactor.Callback<BinderObject> {
            override fun onCompleted(response: BinderObject?) {
                findESignObject(sequence, callback)
            }

            override fun onError(errorCode: Int, message: String?) {
                callback?.onError(errorCode, message)
            }
        })
    }

    override fun readBinder(callback: Interactor.Callback<BinderObject>?) {
        Log.d(TAG, "readBinder: ")
        // Copy into a local, so that the null check and the callback both use the same value.
        val binder = accessBinder
        if (binder != null) {
            callback?.onCompleted(binder)
        } else {
            // Each request gets a fresh random id and sends the view token under access_token.
            val req = JsonRequest("READ_BOARD_BY_ACCESS_TOKEN").apply {
                requestId = UUID.randomUUID().toString()
                addDataItem("access_token", viewToken)
            }

            Log.i(TAG, "readBinder: req={}", req)
            // Only the response is used; the second callback argument is ignored.
            SdkFactory.getBinderSdk().sendRequest(req) { res, _ ->
                if (res.codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    // Scans the response keys for access_board_id and builds the board from its
                    // string value. If there is no such key or no data, accessBinder stays null.
                    res.datas?.let { data ->
                        val keys = data.keys
                        if (keys != null) {
                            for (key in keys) {
                                if ("access_board_id" == key) {
                                    accessBinder = BinderObject(data.stringValueWithKey(key))
                                }
                            }
                        }
                    }

                    // Success with no board id still ends in a 404, so callers never receive a
                    // null board.
                    accessBinder?.let {
                        callback?.onCompleted(it)
                    } ?: callback?.onError(404, "cannot access the board")
                } else {
                    // Non-success responses pass on the server's error code and description
                    // unchanged.
                    callback?.onError(res.errorCode, res.errorDescription)
                }
            }
        }
    }
}
