/*
 * Defines two code event type names as public string constants and has no other members.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.TypeScriptConstantClass;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TypeScriptConstantClass
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileCodeEventType {

    public static final String ERROR = "Error";
    public static final String ANR = "ANR";

}
