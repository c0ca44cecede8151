package com.belrazo.binder.model.entity;

import android.text.TextUtils;

/**
 * A plain todo: an item of its binder.
 */
public class BinderTodo extends AbsTodo {

    public BinderTodo() {
        super();
    }

    public String getName() {
        return getProperty("name");
    }

    /**
     * The assigned member, or null when nobody is assigned.
     */
    public BinderMember getAssignee() {
        String assigneeId = getProperty("assignee");
        // getProperty gives empty text, not null, for a missing assignee, so the emptiness check
        // is what yields null.
        return TextUtils.isEmpty(assigneeId) ? null : new BinderMember(mObjectId, assigneeId);
    }

    public String getNote() {
        return getProperty("note");
    }

    public long getDueDate() {
        return getPropertyLongValue("due_date");
    }

    public int getEditableEditorType() {
        // Read as a long and narrowed to int.
        return getPropertyIntValue("editable_editor_type");
    }

    public int getCompletableEditorType() {
        return getPropertyIntValue("completable_editor_type");
    }

    public long getSequence() {
        return getPropertyLongValue("sequence");
    }
}
