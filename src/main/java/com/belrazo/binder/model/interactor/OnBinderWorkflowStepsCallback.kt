/*
 * Callback with one method per change kind, each receiving the workflow steps that were created,
 * updated or deleted.
 */
package com.belrazo.binder.model.interactor

import com.belrazo.binder.model.entity.WorkflowStep

interface OnBinderWorkflowStepsCallback {
    fun onWorkflowStepsCreated(steps: List<WorkflowStep>)
    fun onWorkflowStepsUpdated(steps: List<WorkflowStep>)
    fun onWorkflowStepsDeleted(steps: List<WorkflowStep>)
}
