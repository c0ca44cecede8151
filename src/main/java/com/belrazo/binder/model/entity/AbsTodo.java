package com.belrazo.binder.model.entity;

/**
 * A todo of a binder, whatever its kind.
 */
public abstract class AbsTodo extends EntityBase {

    public AbsTodo() {
        super();
    }
}
