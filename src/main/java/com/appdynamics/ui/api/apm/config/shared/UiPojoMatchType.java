/*
 * Lists four ways UiPojoMethodDefinition can match a class: the class itself, an implemented
 * interface, a superclass or a class annotation.
 */
package com.appdynamics.ui.api.apm.config.shared;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum UiPojoMatchType {
    MATCHES_CLASS,
    IMPLEMENTS_INTERFACE,
    INHERITS_FROM_CLASS,
    HAS_CLASS_ANNOTATION
}
