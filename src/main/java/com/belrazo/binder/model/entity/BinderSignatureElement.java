/*
 * Inherits everything from EntityBase; two instances are equal when both ids match.
 */
package com.belrazo.binder.model.entity;

public class BinderSignatureElement extends EntityBase {
}
