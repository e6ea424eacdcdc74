/*
 * Lists four gatherer kinds that UiPojoMethodDefinition.gathererType can hold: class method,
 * method, closure or file.
 */
package com.appdynamics.ui.api.apm.config.shared;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum UiPojoGathererType {
    CLASS_METHOD,
    METHOD,
    CLOSURE,
    FILE
}
