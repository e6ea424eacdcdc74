/*
 * A three-valued flag where UNDEFINED is a third state beside TRUE and FALSE.
 */
package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum TristateBoolean {
    TRUE,
    FALSE,
    UNDEFINED
}
