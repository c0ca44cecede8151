package com.belrazo.binder.model.entity;

/**
 * A page of a binder file.
 */
public class BinderPage extends EntityBase {

    public BinderPage() {
        super();
    }

    public long getSequence() {
        return getPropertyLongValue("sequence");
    }
}
