package com.belrazo.binder.model.entity;

/**
 * A file of a binder. Upload progress and convert status are set locally from the core's events.
 */
public class BinderFile extends EntityBase {
    private int convertStatus;
    private float fileUploadProgress;

    public BinderFile() {
        super();
    }

    public BinderFolder getParent() {
        return BinderFolder.folder(mObjectId, getProperty("parent"));
    }

    public void setConvertStatus(int convertStatus) {
        this.convertStatus = convertStatus;
    }

    public void setFileUploadProgress(float fileUploadProgress) {
        this.fileUploadProgress = fileUploadProgress;
    }
}
