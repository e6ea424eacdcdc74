/*
 * Adds no fields of its own, so it is usable only as an ITransientOperationResult and as the
 * element type of the array in TransientBTSnapshotResult.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A snapshot taken for a business transaction during discovery.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class TransientBTSnapshot implements ITransientOperationResult {
    private static final long serialVersionUID = 1L;
}
