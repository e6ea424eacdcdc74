/*
 * Fixed text values for the states a business outcome definition can be in, exported as a
 * TypeScript constant class. Being abstract with a private constructor, it cannot be instantiated,
 * and changing a string changes the value every user of that constant sees.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.TypeScriptConstantClass;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TypeScriptConstantClass
@UiCodeGen
@TSCodeGen(exclude = true)
public abstract class BizOutcomeDefinitionStates {
    public static final String DRAFT = "Draft";
    public static final String VALID_DRAFT = "Valid Draft";
    public static final String ENABLED = "Enabled";
    public static final String USER_DISABLED = "User Disabled";
    public static final String SYSTEM_DISABLED = "System Disabled";
    public static final String DELETED = "Deleted";

    private BizOutcomeDefinitionStates(){}
}
