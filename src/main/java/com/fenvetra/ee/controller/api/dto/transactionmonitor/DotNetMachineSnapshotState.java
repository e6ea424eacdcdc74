/*
 * Groups two arrays, one of process entries and one of pool entries built from
 * DotNetAppPoolInformation, into a single serializable state object. Both arrays start null and
 * are held by reference, so callers share them with this object.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

@IgnoreProtoGen
@AS3CodeGen(exclude=true)@UiCodeGen
@TSCodeGen(exclude = true)
public class DotNetMachineSnapshotState implements SingularitySerializable
{
    /**
     * Fixed at 1 so streams written by this class still read back; Java serialization rejects a
     * stream with a different value.
     */
    private static final long serialVersionUID = 1L;
    private DotNetProcessInformation[] processInfos;
    private DotNetAppPoolInformation[] poolInfos;

    /**
     * Process informations
     * @return Process informations
     */
    public DotNetProcessInformation[] getProcessInfos()
    {
        return processInfos;
    }

    /**
     * @param processInfos Process informations
     */
    public void setProcessInfos(DotNetProcessInformation[] processInfos)
    {
        // Keeps the caller's array itself rather than a copy; passing null makes getProcessInfos
        // return null again.
        this.processInfos = processInfos;
    }

    /**
     * AppPoolInformations
     * @return AppPoolInformations
     */
    public DotNetAppPoolInformation[] getPoolInfos()
    {
        return poolInfos;
    }

    /**
     * @param poolInfos AppPoolInformations
     */
    public void setPoolInfos(DotNetAppPoolInformation[] poolInfos)
    {
        // Same sharing as the process array: later edits to the passed array show through
        // getPoolInfos.
        this.poolInfos = poolInfos;
    }

}
