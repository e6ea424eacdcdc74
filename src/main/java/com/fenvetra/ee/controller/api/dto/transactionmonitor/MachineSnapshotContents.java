package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

/**
 * Contents of the .NET machine snapshot
 */
@IgnoreProtoGen
@AS3CodeGen(exclude=true) @UiCodeGen
@TSCodeGen(exclude = true)
public class MachineSnapshotContents implements SingularitySerializable
{
    /**
     * Fixed at 1. Changing it breaks deserialization of stored instances.
     */
    private static final long serialVersionUID = 1L;
    /**
     * No constructor sets this field, so it is null until setDotNetMachineSnapshotState is called.
     */
    private DotNetMachineSnapshotState dotNetMachineSnapshotState;

    /**
     * .NET related contents of the machine .NET snapshot
     *
     * @return Contents of the machine .NET snapshot
     */
    public DotNetMachineSnapshotState getDotNetMachineSnapshotState()
    {
        return dotNetMachineSnapshotState;
    }

    public void setDotNetMachineSnapshotState(DotNetMachineSnapshotState dotNetMachineSnapshotState)
    {
        this.dotNetMachineSnapshotState = dotNetMachineSnapshotState;
    }

}
