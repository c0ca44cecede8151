package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A file of a binder. Upload progress and convert status are set locally from the core's events.
 */
public class BinderFile extends EntityBase {
    private int convertStatus;
    private float fileUploadProgress;

    public BinderFile() {
        super();
    }

    /**
     * The files of the given ids in one binder, in the same order.
     */
    static List<BinderFile> filesOf(String objectId, List<String> ids) {
        List<BinderFile> files = new ArrayList<>();
        for (String id : ids) {
            BinderFile file = new BinderFile();
            file.setId(id);
            file.setObjectId(objectId);
            files.add(file);
        }
        return files;
    }

    public BinderFolder getParent() {
        return BinderFolder.folder(mObjectId, getProperty("parent"));
    }

    public int getConvertStatus() {
        return convertStatus;
    }

    public void setConvertStatus(int convertStatus) {
        this.convertStatus = convertStatus;
    }

    public float getFileUploadProgress() {
        return fileUploadProgress;
    }

    public void setFileUploadProgress(float fileUploadProgress) {
        this.fileUploadProgress = fileUploadProgress;
    }
}
