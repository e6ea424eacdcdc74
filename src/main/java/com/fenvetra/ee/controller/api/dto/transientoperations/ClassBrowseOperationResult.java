/*
 * Result DTO whose only state is an array of class names, stored and returned by reference without
 * copying or null checks.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Classes found by a class browse operation.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class ClassBrowseOperationResult implements ITransientOperationResult {
    private static final long serialVersionUID = 1L;

    private String[] classNames;

    public String[] getClassNames() {
        return classNames;
    }

    /**
     * A null array and an empty array are both accepted and kept as given.
     */
    public void setClassNames(String[] classNames) {
        this.classNames = classNames;
    }
}
