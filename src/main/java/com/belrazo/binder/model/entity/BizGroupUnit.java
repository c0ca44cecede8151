/*
 * Adds nothing to EntityBase, so equality rests on its two ids.
 */
package com.belrazo.binder.model.entity;

public class BizGroupUnit extends EntityBase {
}
