/*
 * The kinds of field configuration a log source can apply.
 */
package com.appdynamics.analytics.log.shared.dto;

public enum FieldConfigType {
    RENAME,
    ADD,
    REMOVE,
    TRANSFORM,
    MASK,
    TYPE_CONVERSION,
    GROK,
    AUTOREGEX,
    MANUALREGEX,
    KEYVALUE;
}
