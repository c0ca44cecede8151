/*
 * Exposes a workflow's stored properties as typed values, read through the EntityBase getters on
 * each access. The exceptions are creator and isInstant, which are computed once, and the roles
 * maps, which are parsed from JSON array text on each call. getSteps turns the id list in the
 * steps property into WorkflowStep objects and keeps them in the steps map across calls.
 */
package com.belrazo.binder.model.entity

import android.text.TextUtils
import com.belrazo.binder.model.util.CollectionUtil
import org.json.JSONArray

class BinderWorkflow : EntityBase {
    /**
     * Built once, on first access, from the creator property at that moment, so later property
     * changes do not reach it.
     */
    val creator: BinderMember by lazy {
        BinderMember(mObjectId, super.getProperty("creator"))
    }
    /**
     * Only the text true, in any letter case, gives true, and the result is fixed after the first
     * read.
     */
    val isInstant: Boolean by lazy {
        super.getProperty("is_instant").toBoolean()
    }
    /**
     * Keyed by step id; entries are only ever added, so ids later dropped from the steps property
     * remain here.
     */
    private val steps = mutableMapOf<String, WorkflowStep>()

    constructor(): super()

    constructor(objectId: String?, itemId: String?): super(objectId, itemId)

    val description: String
        get() = getProperty("description")
    val name: String
        get() = getProperty("name")
    val welcomeMessage: String
        get() = getProperty("welcome_msg")
    val lastUsedTime: Long
        get() = getPropertyLongValue("last_used_timestamp")
    val roles: Map<String, String>
        get() {
            var roleString = getProperty("roles")
            if (TextUtils.isEmpty(roleString)) {
                return emptyMap()
            }
            var result = mutableMapOf<String, String>()
            // Each array entry maps its name to its label, and optString gives an empty string for
            // a missing key; with repeated names the later entry wins, so
            // [{name:a,label:A},{name:a,label:B}] yields {a=B}.
            var jsonArr = JSONArray(roleString)
            var length = jsonArr.length()
            for (i in 0 until length) {
               var role = jsonArr.optJSONObject(i)
               var name = role.optString("name")
               var label = role.optString("label")
               result.put(name, label)
            }
            return result
        }
    val rolesWithValue: Map<String, String>
        get() {
            var roleString = getProperty("roles")
            if (TextUtils.isEmpty(roleString)) {
                return emptyMap()
            }
            var result = mutableMapOf<String, String>()
            var jsonArr = JSONArray(roleString)
            var length = jsonArr.length()
            for (i in 0 until length) {
                var role = jsonArr.optJSONObject(i)
                var name = role.optString("name")
                // Same parsing as roles, except each name maps to its string_value instead of its
                // label.
                var value = role.optString("string_value")
                result.put(name, value)
            }
            return result
        }

    val status: Int
        get() = getPropertyIntValue("status")
    val processedSteps: Int
        get() = getPropertyIntValue("processed_steps")
    val totalSteps: Int
        get() = getPropertyIntValue("total_steps")
    val isDeleted: Boolean
        get() = getPropertyBoolValue("is_deleted")
    val updatedTime: Long
        get() = getPropertyLongValue("updated_time")
    val createdTime: Long
        get() = getPropertyLongValue("created_time")
    val lastModifiedTime: Long
        get() = getPropertyLongValue("last_modified_time")
    val isProcessInParallel: Boolean
        get() = getPropertyBoolValue("process_in_parallel")

    // Step instances are cached by id so repeated calls return the same objects
   fun getSteps():List<WorkflowStep> {
       var stepIds = getPropertyStringArrayValue("steps")
       // A missing or empty id list gives a new empty list.
       if (CollectionUtil.isEmpty(stepIds)) {
           return mutableListOf()
       }
       var result = mutableListOf<WorkflowStep>()
       var iterator = stepIds.iterator()
       while (iterator.hasNext()) {
           var stepId = iterator.next()
           var step = steps.get(stepId)
           if (step == null) {
               step = WorkflowStep(mObjectId, stepId)
               steps.put(stepId, step)
           }
           // The list follows the order of the id list, and a repeated id puts the same cached
           // object in it twice.
           result.add(step)
       }
       return result
   }


}
