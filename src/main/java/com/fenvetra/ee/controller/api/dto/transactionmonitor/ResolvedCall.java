/*
 * Holds a class name and a method name as two plain strings, both null until set; nothing here
 * checks or combines them.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * The call a call element was resolved to.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ResolvedCall implements Serializable {
    /**
     * Fixed serialization version id, so serialized instances stay readable while this value is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String className;
    private String methodName;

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

}
