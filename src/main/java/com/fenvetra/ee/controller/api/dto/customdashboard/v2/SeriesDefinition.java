/*
 * Declares no series fields, only a serialization version, so an instance carries no state of its
 * own.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard.v2;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * One series of a super widget.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class SeriesDefinition implements Serializable {
    /**
     * Fixed serialization version for this otherwise empty class.
     */
    private static final long serialVersionUID = 1L;
}
