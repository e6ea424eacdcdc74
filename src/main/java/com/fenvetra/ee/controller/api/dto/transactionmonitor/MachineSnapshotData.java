/*
 * Wraps one machine snapshot as two parts, its detailed contents and its summary, in a single
 * serializable object. The constructor creates an empty summary, so getMachineSnapshotDataSummary
 * returns non-null until a setter replaces it, while the contents stay null until set.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

/**
 * Machine Snapshot data transfer object
 *
 */
@IgnoreProtoGen
@AS3CodeGen(exclude=true) @UiCodeGen
@TSCodeGen(exclude = true)
public class MachineSnapshotData implements SingularitySerializable
{
    /**
     * Fixed at 1 for serialization compatibility of stored or transmitted instances.
     */
    private static final long serialVersionUID = 1L;
    
    private MachineSnapshotContents machineSnapshotContents;
    private MachineSnapshotDataSummary machineSnapshotDataSummary;
        
    public MachineSnapshotData() {
        // Creating the summary eagerly lets callers fill its fields without a null check; calling
        // setMachineSnapshotDataSummary(null) undoes this.
        machineSnapshotDataSummary = new MachineSnapshotDataSummary();
    }
    
    public MachineSnapshotContents getMachineSnapshotContents() {
        return machineSnapshotContents;
    }
    /**
     * Held by reference, not copied.
     */
    public void setMachineSnapshotContents(MachineSnapshotContents machineSnapshotContents) {
        this.machineSnapshotContents = machineSnapshotContents;
    }
    public MachineSnapshotDataSummary getMachineSnapshotDataSummary()
    {
        return machineSnapshotDataSummary;
    }
    public void setMachineSnapshotDataSummary(MachineSnapshotDataSummary machineSnapshotDataSummary)
    {
        this.machineSnapshotDataSummary = machineSnapshotDataSummary;
    }
}
