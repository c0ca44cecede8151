/*
 * Typed getters over a reference item's core properties; its files become new file entities of the
 * same binder.
 */
package com.belrazo.binder.model.entity;

import java.util.List;

/**
 * A transaction's reference to files of its binder.
 */
public class BinderReference extends EntityBase {

    public BinderReference(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public int getType() {
        return getPropertyIntValue("type");
    }

    public boolean isOriginalFileDeleted() {
        return getPropertyBoolValue("is_original_file_deleted");
    }

    public long getSequence() {
        return getPropertyLongValue("sequence");
    }

    public List<BinderFile> getFiles() {
        // Ids come from the JSON array in files, in order; a missing or malformed array gives
        // none.
        return BinderFile.filesOf(mObjectId, getPropertyStringArrayValue("files"));
    }

    public long getUpdatedTime() {
        return getPropertyLongValue("updated_time");
    }
}
