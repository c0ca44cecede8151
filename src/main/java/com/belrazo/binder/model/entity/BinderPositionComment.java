/*
 * Plain EntityBase subclass: every property lookup goes through the inherited getters.
 */
package com.belrazo.binder.model.entity;

public class BinderPositionComment extends EntityBase {
}
