/*
 * Enum with a single constant, so a field of this type can hold only that constant or null.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ruby.rails;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum RubyRailsNamingSchemeType {
    CONTROLLER_NAME_AND_ACTION_NAME
}
