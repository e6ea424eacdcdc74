/*
 * Lists ten field configuration kinds in alphabetical order, and ordinal() follows declaration
 * order, so inserting a constant shifts the ordinal of every later one.
 */
package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * The kinds of field configuration of a log source.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public enum FieldConfigType {
    ADD,
    AUTOREGEX,
    GROK,
    KEYVALUE,
    MANUALREGEX,
    MASK,
    REMOVE,
    RENAME,
    TRANSFORM,
    TYPE_CONVERSION;
}
