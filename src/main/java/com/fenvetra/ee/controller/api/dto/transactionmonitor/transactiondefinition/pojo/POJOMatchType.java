/*
 * Four ways a POJO rule matches classes; POJOMatchTypeHelper resolves ids against these names, so
 * renaming a constant changes which id resolves to it.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum POJOMatchType {
    IMPLEMENTS_INTERFACE,
    INHERITS_FROM_CLASS,
    MATCHES_CLASS,
    HAS_CLASS_ANNOTATION
}
