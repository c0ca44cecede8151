/*
 * Declares init with a possibly null workflow step and an activities listener, a subscription to
 * the step's activity feeds, and cleanup.
 */
package com.belrazo.binder.model.interactor

import com.belrazo.binder.model.entity.BinderFeed
import com.belrazo.binder.model.entity.WorkflowStep

interface BinderWorkflowStepInteractor : Interactor {
    fun init(step: WorkflowStep?, callback: OnBinderWorkflowStepActivitiesCallback)
    fun subscribeActivities(callback: Interactor.Callback<List<BinderFeed>>?)
    fun cleanup()
}
