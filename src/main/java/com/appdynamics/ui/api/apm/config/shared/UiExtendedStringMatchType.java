/*
 * Lists the thirteen match operators for UiStringMatch, from text tests such as STARTSWITH and
 * REGEX to comparisons such as LT and RANGE.
 */
package com.appdynamics.ui.api.apm.config.shared;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum UiExtendedStringMatchType {
    STARTSWITH,
    ENDSWITH,
    CONTAINS,
    EQUALS,
    REGEX,
    INLIST,
    RANGE,
    LT,
    GT,
    GE,
    LE,
    REGEX_VALUE,
    NOT_EMPTY
}
