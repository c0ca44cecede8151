package com.belrazo.binder.model.interactor

import com.belrazo.binder.model.entity.BinderObject
import com.belrazo.binder.model.entity.BinderTodo
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.entity.SignatureFile

/**
 * Resolves board objects through a view token. Call init first. Each find method looks up one
 * object by its sequence number and reports the result through the callback.
 */
interface ViewTokenInteractor {

    /**
     * Initialize interactor
     * @param viewToken the token used to read the board.
     */
    fun init(viewToken: String)

    /**
     * Find todo object by the specified sequence number.
     */
    fun findTodoObject(sequence: Long, callback: Interactor.Callback<BinderTodo>?)

    /**
     * Find transaction object by the specified sequence number.
     */
    fun findTransactionObject(sequence: Long, callback: Interactor.Callback<BinderTransaction>?)

    /**
     * Find eSign object by specified sequence number.
     */
    fun findESignObject(sequence: Long, callback: Interactor.Callback<SignatureFile>?)


    /**
     * Read board info with view token
     */
    fun readBinder(callback: Interactor.Callback<BinderObject>?)
}
