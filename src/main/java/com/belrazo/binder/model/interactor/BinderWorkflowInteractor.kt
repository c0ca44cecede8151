package com.belrazo.binder.model.interactor

import com.belrazo.binder.model.entity.BinderWorkflow
import com.belrazo.binder.model.entity.WorkflowStep

/**
 * Interactor for one BinderWorkflow and its steps. The workflow and both callbacks are supplied
 * through init.
 */
interface BinderWorkflowInteractor : Interactor {
    /**
     * The workflow and callbacks may be null. callback receives workflow changes and stepCallback
     * receives step changes.
     */
    fun init(
        workflow: BinderWorkflow?,
        callback: OnBinderWorkflowCallback?,
        stepCallback: OnBinderWorkflowStepsCallback?
    )

    fun subscribe()

    /**
     * To subscribe [WorkflowStep]'s information in this Workflow.
     * [subscribe]
     */
    fun subscribeSteps(callback: Interactor.Callback<List<WorkflowStep>>?)

    /**
     * Get all steps of the Workflow.
     *
     * @return a list of steps.
     */
    fun getSteps(): List<WorkflowStep>

    /**
     * Cleans up the subscription.
     */
    fun cleanup()

    /**
     * Skip a step in the workflow.
     */
    fun skipFlowStep(step: WorkflowStep, callback: Interactor.Callback<Void>?)

    /**
     * Cancel the workflow.
     */
    fun cancelFlow(callback: Interactor.Callback<Void>?)

    /**
     * Add a step to this workflow at runtime.
     */
    fun addFlowStep(step: WorkflowStep, data: NewWorkflowStepData, callback: Interactor.Callback<Void>?)

    /**
     * Remove a step from this workflow at runtime.
     */
    fun removeFlowStep(step: WorkflowStep, callback: Interactor.Callback<Void>?)

    /**
     * Update the steps order numbers in the workflow.
     */
    fun updateStepOrderNumbers(steps: List<WorkflowStep>, baseOrderNumber: Float, onSuccess: (() -> Unit)?, onFailure: ((errCode: Int, errMsg: String?) -> Unit)?)

    /**
     * Update the flow status
     */
    fun updateFlowStatus(newStatus: Int, onSuccess: (() -> Unit)?, onFailure: ((errCode: Int, errMsg: String?) -> Unit)?)
}
