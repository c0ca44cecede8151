/*
 * Carries the fields for creating one workflow step; the three trailing fields are mutable and
 * default to empty strings or null.
 */
package com.belrazo.binder.model.interactor

import com.belrazo.binder.model.entity.EntityBase
import com.belrazo.binder.model.entity.UserObject

data class NewWorkflowStepData(
    val type: Int,
    val name: String,
    val orderNum: Float,
    val assignees: List<UserObject>,
    var tempBinderId: String? = "",
    var viewToken: String? = "",
    var actionObj: EntityBase? = null
)
