/*
 * Enumerates the kinds of string comparison a StringMatch can name; INLIST is the one that makes
 * it split its pattern on commas.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum StringMatchType {
    EQUALS,
    STARTSWITH,
    ENDSWITH,
    CONTAINS,
    REGEX,
    INLIST,
    NOT_EMPTY
}
