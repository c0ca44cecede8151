package com.belrazo.binder.model.vo

import com.belrazo.binder.model.entity.BinderTodo
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.entity.SignatureFile

/**
 * Class for step templates
 */
data class FlowStepTemplate(var newBinderId: String? = "",
        var newViewToken: String? = "",
        var newTransaction: BinderTransaction? = null,
        var newSignatureFile: SignatureFile? = null,
        var newTodo: BinderTodo? = null)
