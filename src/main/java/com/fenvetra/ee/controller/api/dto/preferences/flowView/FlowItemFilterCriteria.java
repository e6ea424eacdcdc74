/*
 * Declares no fields or methods of its own, so a serialized instance carries only its class
 * identity and the fixed serial version.
 */
package com.fenvetra.ee.controller.api.dto.preferences.flowView;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import java.io.Serializable;

/**
 * One criterion of a flow map filter.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class FlowItemFilterCriteria implements Serializable {
    private static final long serialVersionUID = 1L;
}
