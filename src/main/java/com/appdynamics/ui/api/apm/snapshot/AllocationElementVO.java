/*
 * Turns an allocation element into a call-tree view object that carries the allocation size and
 * count and the per-BT allocation data alongside the inherited call fields.
 */
package com.appdynamics.ui.api.apm.snapshot;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcAllocationElemBTData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.AllocationElement;

@TSCodeGen(exclude = true)
@UiCodeGen
public class AllocationElementVO extends CallElementVO {
    public int size;
    public int count;
    public ProcAllocationElemBTData[] procAllocationElemBTDataArr;

    public AllocationElementVO() {
    }


    /**
     * Copies fields from the allocation element, and the method string fills both methodName and
     * name. Inherited fields not set here, such as children, timeSpentInMilliSec and cpuTime, keep
     * their Java defaults.
     */
    public AllocationElementVO(AllocationElement allocationElement) {
        super();

        this.size = allocationElement.getSize();
        this.count = allocationElement.getCount();
        this.type = allocationElement.getType();
        this.methodName = allocationElement.getMethod();
        this.name = allocationElement.getMethod();
        this.lineNumber = allocationElement.getLineNumber();
        this.procAllocationElemBTDataArr = allocationElement.getProcAllocationElemBTDataArr();
    }
}
