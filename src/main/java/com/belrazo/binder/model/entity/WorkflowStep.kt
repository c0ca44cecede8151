package com.belrazo.binder.model.entity

import android.text.TextUtils
import com.belrazo.binder.model.util.CollectionUtil

/**
 * A single step of a workflow. Every property reads the entity store again on each access, so
 * values are never cached here.
 */
class WorkflowStep : EntityBase {

    constructor(objectId: String?, itemId: String?) : super(objectId, itemId)

    constructor() : super("", "")

    /**
     * The step name.
     */
    val name: String
        get() = super.getProperty("name")

    /**
     * The step status.
     */
    val status: Int
        get() = super.getPropertyIntValue("status")

    /**
     * An array of BinderMember who will be assigned to do the step. empty array if no assignees.
     */
    val assignees: List<BinderMember>
        get() {
            val ids = super.getPropertyStringArrayValue("assignees")
            // A step with no assignee ids yields an empty list, never null.
            if (CollectionUtil.isEmpty(ids))
                return emptyList()

            val assignees = mutableListOf<BinderMember>()
            ids.forEach {
                // Each assignee shares this step's object id, with the member id as its item id.
                assignees.add(BinderMember(mObjectId, it))
            }

            return assignees
        }

    /**
     * The role name array of the assignees.
     */
    val roleNames: List<String>
        get() = super.getPropertyStringArrayValue("assignees_var_name")

    /**
     * The temporarily binder Id assigned to the step.
     */
    val tempBinderId: String
        get() = super.getProperty("tmp_board_id")

    /**
     * The workflow ID of this WorkflowStep.
     */
    val workflowId: String
        get() = super.getProperty("workflow")

    /**
     * The temporarily binder viewing token assigned to the step.
     */
    val tempBinderViewToken: String
        get() = super.getProperty("tmp_board_view_token")

    /**
     * The base object of this WorkflowStep,for example, BinderTransaction, BinderTodo, SignatureFile
     */
    val baseObject: EntityBase?
        get() {

            var baseObject: EntityBase? = null

            val baseObjectId = super.getProperty("base_object")
            if (!TextUtils.isEmpty(baseObjectId)) {
                // Types 20, 30, 40 and 41 map to BinderTransaction, 50 to SignatureFile and 60 to
                // BinderTodo. Any other type, or an empty base_object, gives null.
                when (baseObjectType) {
                    20, 30, 40, 41 -> {
                        baseObject = BinderTransaction()
                        baseObject.id = baseObjectId
                        baseObject.objectId = mObjectId
                    }
                    60 -> {
                        baseObject = BinderTodo()
                        baseObject.id = baseObjectId
                        baseObject.objectId = mObjectId
                    }
                    50 -> {
                        baseObject = SignatureFile()
                        baseObject.id = baseObjectId
                        baseObject.objectId = mObjectId
                    }
                    else -> {
                        baseObject = null
                    }
                }
            }

            return baseObject

        }

    /**
     * The baseObject type ,for example:SIGNATURE="50",TODO="60"
     */
    val baseObjectType: Int
        get() = super.getPropertyIntValue("type")

    /**
     * The order number of the step in workflow
     */
    val orderNumber : Float
        get() = super.getPropertyFloatValue("order_number", Float.MAX_VALUE)

    /**
     * The sequence in workflow.
     */
    val sequence: Long
        get() = super.getPropertyLongValue("sequence")

    /**
     * The created timestamp.
     */
    val createdTime: Long
        get() = super.getPropertyLongValue("created_time")

    /**
     * Tells if the WorkflowStep has been deleted or not.
     */
    val isDeleted: Boolean
        get() = super.getPropertyBoolValue("is_deleted")

    /**
     * The base object title, for BinderTransaction, it's [BinderTransaction]'s title.
     */
    val baseObjectTitle: String
        get() {
            // baseObject builds a new instance on every read. The type switch here matches the one
            // in baseObject, so each cast fits the instance built for that type. Unknown types
            // return an empty string.
            if (baseObject != null) {
                when (baseObjectType) {
                    20, 30, 40, 41 ->
                        return (baseObject as BinderTransaction).title
                    50 ->
                        return (baseObject as SignatureFile).name
                    60 ->
                        return (baseObject as BinderTodo).name
                }
            }

            return ""
        }

    /**
     * The assignee that activated for the WorkflowStep.
     *
     * @return BinderMember object.
     */
    val activeAssignee: BinderMember?
        get() {
            // Returns null when the step has no base object or its type is unknown.
            val obj = baseObject ?: return null

            var signee: BinderSignee? = null
            when (baseObjectType) {
                50 ->
                    signee = (obj as SignatureFile).getCurrentSignee()
                60 ->
                    return (obj as BinderTodo).assignee

            }

            if (signee != null)
                return signee.actor as BinderMember

            return null
        }
}
