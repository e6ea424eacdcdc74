/*
 * Parameter DTO naming a class, a method and an operation type, all plain strings with no
 * validation, so a value outside the two documented types is stored as given.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Adds or removes an interceptor on a method. The operation type is "add" or "remove".
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class InstrumentationOperation implements ITransientOperationParameters {
    private static final long serialVersionUID = 1L;

    private String className;
    private String methodName;
    /**
     * Kept as free text rather than an enum; a misspelled or differently cased value such as "Add"
     * is not rejected here.
     */
    private String operationType;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }
}
