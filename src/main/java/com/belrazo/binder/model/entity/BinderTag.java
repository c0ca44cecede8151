package com.belrazo.binder.model.entity;

/**
 * A name and value tag of a binder.
 */
public class BinderTag extends EntityBase {

    public BinderTag() {
        super();
    }

    public String getName() {
        return getProperty("name");
    }

    public String getValue() {
        return getProperty("string_value");
    }
}
