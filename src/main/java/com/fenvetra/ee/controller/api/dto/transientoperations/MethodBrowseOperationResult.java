/*
 * Result DTO whose only state is an array of method names, kept by reference so edits to the
 * passed array show through the getter.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Methods found by a method browse operation.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class MethodBrowseOperationResult implements ITransientOperationResult {
    private static final long serialVersionUID = 1L;

    private String[] methodNames;

    public String[] getMethodNames() {
        return methodNames;
    }

    /**
     * Accepts null or empty arrays without complaint.
     */
    public void setMethodNames(String[] methodNames) {
        this.methodNames = methodNames;
    }
}
