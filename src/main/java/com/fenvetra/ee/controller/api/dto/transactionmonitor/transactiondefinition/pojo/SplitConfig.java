/*
 * Holds one split setting as an int operation type and a string operation; POJOMatchRule keeps an
 * array of these. Both fields start at their defaults, 0 and null, and are stored unchecked.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Splits a POJO transaction by a value of its invocation.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class SplitConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The same pair of fields as POJOMatchRule's top-level split settings, but set per entry.
     */
    private int splitOperationType;
    private String splitOperation;

    public SplitConfig() {
    }

    public int getSplitOperationType() {
        return splitOperationType;
    }

    public void setSplitOperationType(int splitOperationType) {
        this.splitOperationType = splitOperationType;
    }

    public String getSplitOperation() {
        return splitOperation;
    }

    public void setSplitOperation(String splitOperation) {
        this.splitOperation = splitOperation;
    }

}
