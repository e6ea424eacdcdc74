/*
 * Serializable record of one allocation site: the call type, the method name and line number where
 * the allocation happens, size and count figures, and an array of per-business-transaction data.
 * All members are unchecked accessors.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.CallType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcAllocationElemBTData;

import java.io.Serializable;

/**
 * An allocation site of a process allocation graph.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class AllocationElement implements Serializable {
    private static final long serialVersionUID = 1L;

    private CallType type;
    private String method;
    private int lineNumber;
    /**
     * Size and count are primitive ints that default to zero and are stored without range checks,
     * so negative values pass through unchanged.
     */
    private int size;
    private int count;
    /**
     * Stored by reference; the getter returns the same array the setter received, or null.
     */
    private ProcAllocationElemBTData[] procAllocationElemBTDataArr;

    public CallType getType() {
        return type;
    }

    public void setType(CallType type) {
        this.type = type;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ProcAllocationElemBTData[] getProcAllocationElemBTDataArr() {
        return procAllocationElemBTDataArr;
    }

    public void setProcAllocationElemBTDataArr(ProcAllocationElemBTData[] procAllocationElemBTDataArr) {
        this.procAllocationElemBTDataArr = procAllocationElemBTDataArr;
    }

}
