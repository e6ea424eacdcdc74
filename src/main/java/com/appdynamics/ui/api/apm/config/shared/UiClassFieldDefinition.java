/*
 * Carries an id, a class name and a static field name, which together point at one static field of
 * a class.
 */
package com.appdynamics.ui.api.apm.config.shared;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TSCodeGen(exclude = true)
@UiCodeGen
public class UiClassFieldDefinition {
    public long id;
    public String className;
    public String staticFieldName;
}
