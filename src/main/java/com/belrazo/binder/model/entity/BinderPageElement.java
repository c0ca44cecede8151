/*
 * Only the default constructor exists, so both ids start null until set.
 */
package com.belrazo.binder.model.entity;

public class BinderPageElement extends EntityBase {
}
