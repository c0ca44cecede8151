/*
 * Listener for a workflow step's activity feeds, with each change delivered as a batch of created,
 * updated or deleted feeds.
 */
package com.belrazo.binder.model.interactor

import com.belrazo.binder.model.entity.BinderFeed

interface OnBinderWorkflowStepActivitiesCallback {
    fun onWorkflowStepActivitiesCreated(feeds: List<BinderFeed>)
    fun onWorkflowStepActivitiesUpdated(feeds: List<BinderFeed>)
    fun onWorkflowStepActivitiesDeleted(feeds: List<BinderFeed>)
}
