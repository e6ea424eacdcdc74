/*
 * Configures a data transformer. transformerType picks the mode, and the other fields hold that
 * mode's settings: getter method names, a field name, a user-defined name or a regex.
 */
package com.appdynamics.ui.api.apm.config.shared;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class UiObjectDataTransformer {
    public UiObjectDataTransformerType transformerType;
    public boolean isUseToString;
    public String[] objectStateGetterMethods;
    public String fieldName;
    public String userDefinedName;
    public String regex;
}
