package com.belrazo.binder.model.entity;

/**
 * A resource (a recording, a converted PDF) of a binder.
 */
public class BinderResource extends EntityBase {

    public BinderResource() {
        super();
    }
}
