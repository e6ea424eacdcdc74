/*
 * Describes one machine snapshot without its contents: the local start time and the controller
 * time, the machine id and name, CPU and memory figures, its snapshot type and policy event type,
 * an id and an archived flag. Fields start at Java defaults (zero, false or null), and validate is
 * the only check, rejecting a negative local start time.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

/**
 * Machine Snapshot Data Summary object
 */
@IgnoreProtoGen
@AS3CodeGen(exclude=true) @UiCodeGen
@TSCodeGen(exclude = true)
public class MachineSnapshotDataSummary implements SingularitySerializable
{
    private static final long serialVersionUID = 1L;
    
    private long localStartTime;
    private long machineId;
    /**
     * Both usage figures are ints stored as given; no range is enforced on either.
     */
    private int cpuUsage;
    private int memoryUsage;
    private MachineSnapshotType snapshotType;
    private MachineSnapshotPolicyEventType policyEventType;
    /**
     * Set independently of machineId; the two are separate values.
     */
    private long id;
    private long controllerTime;
    private boolean archived;
    private String machineName;

    /**
     * MachineSnapshotData calls this to build its default summary, so every field keeps its Java
     * default until set.
     */
    public MachineSnapshotDataSummary()
    {
    }    

    /**
     * Checks only localStartTime: 0 passes, which is also the default, while -1 throws
     * IllegalArgumentException. Other fields, such as a null snapshotType, are not examined, and
     * no setter calls this method, so a caller must invoke it.
     */
    public void validate()
    {
        if (localStartTime < 0)
        {
            throw new IllegalArgumentException("Negative value for machine snapshot timestamp");
        }
    }

    public long getLocalStartTime()
    {
        return localStartTime;
    }

    public void setLocalStartTime(long localStartTime)
    {
        this.localStartTime = localStartTime;
    }

    public long getMachineId()
    {
        return machineId;
    }

    public void setMachineId(long machineId)
    {
        this.machineId = machineId;
    }

    public int getCpuUsage()
    {
        return cpuUsage;
    }

    public void setCpuUsage(int cpuUsage)
    {
        this.cpuUsage = cpuUsage;
    }

    public int getMemoryUsage()
    {
        return memoryUsage;
    }

    public void setMemoryUsage(int memoryUsage)
    {
        this.memoryUsage = memoryUsage;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }    
    
    public MachineSnapshotType getSnapshotType()
    {
        return snapshotType;
    }
    public void setSnapshotType(MachineSnapshotType snapshotType)
    {
        this.snapshotType = snapshotType;
    }
    public MachineSnapshotPolicyEventType getPolicyEventType()
    {
        return policyEventType;
    }
    public void setPolicyEventType(MachineSnapshotPolicyEventType policyEventType)
    {
        this.policyEventType = policyEventType;
    }

	/**
	 * Stored separately from localStartTime; nothing relates the two values.
	 */
	public long getControllerTime() {
		return controllerTime;
	}

	public void setControllerTime(long controllerTime) {
		this.controllerTime = controllerTime;
	}

	public boolean isArchived() {
		return archived;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	public String getMachineName() {
		return machineName;
	}

	public void setMachineName(String machineName) {
		this.machineName = machineName;
	}
	
}
