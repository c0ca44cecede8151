/*
 * Listener told when a workflow is updated or deleted.
 */
package com.belrazo.binder.model.interactor

interface OnBinderWorkflowCallback {
    fun onWorkflowUpdated()
    fun onWorkflowDeleted()
}
