/*
 * Stores the class and method to watch, whether to take the return value or an argument, the
 * argument index and length, and a chain of getter names. All of these are plain values with no
 * validation.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Splits a transaction by the value a method returns or takes.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class MethodTransactionSplitConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private String className;
    private String methodName;
    /**
     * This defaults to false. argumentIndex and argumentLength are still kept when it is true, so
     * readers decide which applies.
     */
    private boolean returnType;
    private int argumentIndex;
    private int argumentLength;
    /**
     * Holds getter names in array order. The array is stored and returned itself, so changes the
     * caller makes to it show here.
     */
    private String[] recursiveGetter;

    public MethodTransactionSplitConfig() {
    }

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

    public boolean isReturnType() {
        return returnType;
    }

    public void setReturnType(boolean returnType) {
        this.returnType = returnType;
    }

    public int getArgumentIndex() {
        return argumentIndex;
    }

    public void setArgumentIndex(int argumentIndex) {
        this.argumentIndex = argumentIndex;
    }

    public int getArgumentLength() {
        return argumentLength;
    }

    public void setArgumentLength(int argumentLength) {
        this.argumentLength = argumentLength;
    }

    public String[] getRecursiveGetter() {
        return recursiveGetter;
    }

    public void setRecursiveGetter(String[] recursiveGetter) {
        this.recursiveGetter = recursiveGetter;
    }

}
