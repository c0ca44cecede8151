package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import java.util.List;

/**
 * A folder of a binder: an item of the binder holding its files by id in "files".
 */
public class BinderFolder extends EntityBase {

    public BinderFolder() {
        super();
    }

    public String getName() {
        return getProperty("name");
    }

    public long getUpdatedTime() {
        return getPropertyLongValue("updated_time");
    }

    public long getCreatedTime() {
        return getPropertyLongValue("created_time");
    }

    public List<BinderFile> getSubFiles() {
        return BinderFile.filesOf(mObjectId, getPropertyStringArrayValue("files"));
    }

    public long getSequence() {
        return getPropertyLongValue("sequence");
    }

    public int getType() {
        return getPropertyIntValue("type");
    }

    /**
     * The folder this one is in, or null at the top of the binder.
     */
    public BinderFolder getParent() {
        return folder(mObjectId, getProperty("parent"));
    }

    static BinderFolder folder(String objectId, String folderId) {
        if (TextUtils.isEmpty(folderId)) {
            return null;
        }
        BinderFolder folder = new BinderFolder();
        folder.setId(folderId);
        folder.setObjectId(objectId);
        return folder;
    }
}
