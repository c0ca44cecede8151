/*
 * Holds the inputs for creating a flow from a template; every field except templateId and topic
 * has a default.
 */
package com.belrazo.binder.model.interactor

import com.belrazo.binder.model.entity.UserObject
import com.belrazo.binder.model.vo.InviteesVO

data class CreateFlowData(
    val templateId: String,
    val topic: String,
    val welcomeMessage: String = "",
    val assignedRoles: Map<String, UserObject> = emptyMap(),
    val addedViewers: InviteesVO? = null
)
