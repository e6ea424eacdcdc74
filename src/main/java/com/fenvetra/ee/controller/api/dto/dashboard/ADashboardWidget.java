/*
 * Empty serializable base class that carries only a serialization version, so its subclasses
 * inherit Serializable and no state.
 */
package com.fenvetra.ee.controller.api.dto.dashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Base of the widgets of a Dashboard.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class ADashboardWidget implements Serializable {
    /**
     * Fixed serialization version; subclasses keep their own.
     */
    private static final long serialVersionUID = 1L;
}
