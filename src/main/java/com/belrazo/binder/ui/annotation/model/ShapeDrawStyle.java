package com.belrazo.binder.ui.annotation.model;

/**
 * How an annotation shape is drawn: as a text box or as an e-sign field.
 */
public enum ShapeDrawStyle {
    Text,
    Sign
}
