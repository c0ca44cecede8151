/*
 * Adds nothing to EntityBase; properties come from the core by id.
 */
package com.belrazo.binder.model.entity;

public class BinderComment extends EntityBase {
}
