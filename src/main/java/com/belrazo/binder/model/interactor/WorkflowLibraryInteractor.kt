package com.belrazo.binder.model.interactor

import com.belrazo.binder.model.entity.UserBinder

/**
 * Lists templates and creates a new binder from one; results arrive through callbacks.
 */
interface WorkflowLibraryInteractor {

    /**
     * Get the list of templates
     */
    fun retrieveTemplates(callback: Interactor.Callback<List<UserBinder>>?)

    /**
     * Create new binder using template with the given data
     */
    fun useTemplate(data: CreateFlowData, callback: Interactor.Callback<UserBinder>?)
}
