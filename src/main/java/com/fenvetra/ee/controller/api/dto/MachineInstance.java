/*
 * Persistent record describing one machine: account and compute center ids, image id, names, IP
 * address, OS type, status, and an optional agent with its descriptor. Every accessor is a plain
 * get or set with no derived values, so the long ids read 0 and object fields read null until set.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.MachineInstanceStatus;

public class MachineInstance extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private long accountId;
    private long computeCenterId;
    /**
     * A stored flag only; no code here derives it from status.
     */
    private boolean historical;
    private long imageId;
    /**
     * Nothing in this class updates sha1OfInternalName when this changes, so the two agree only if
     * callers set both.
     */
    private String internalName;
    /**
     * Stored as a plain string with no format check, so any text is accepted.
     */
    private String ipAddress;
    /**
     * Independent of machineAgentPresent: the flag can be true while this field is null, or the
     * reverse, since neither setter touches the other.
     */
    private AAppDynamicsAgent machineAgent;
    private boolean machineAgentPresent;
    /**
     * Held by reference, so later changes to the descriptor object show through this instance.
     */
    private MachineDescriptor machineDescriptor;
    private String name;
    private OSType osType;
    private String sha1OfInternalName;
    private MachineInstanceStatus status;

    public long getAccountId()
    {
        return accountId;
    }

    public void setAccountId(long accountId)
    {
        this.accountId = accountId;
    }

    public long getComputeCenterId()
    {
        return computeCenterId;
    }

    public void setComputeCenterId(long computeCenterId)
    {
        this.computeCenterId = computeCenterId;
    }

    public boolean isHistorical()
    {
        return historical;
    }

    public void setHistorical(boolean historical)
    {
        this.historical = historical;
    }

    public long getImageId()
    {
        return imageId;
    }

    public void setImageId(long imageId)
    {
        this.imageId = imageId;
    }

    public String getInternalName()
    {
        return internalName;
    }

    public void setInternalName(String internalName)
    {
        this.internalName = internalName;
    }

    public String getIpAddress()
    {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress)
    {
        this.ipAddress = ipAddress;
    }

    public AAppDynamicsAgent getMachineAgent()
    {
        return machineAgent;
    }

    public void setMachineAgent(AAppDynamicsAgent machineAgent)
    {
        this.machineAgent = machineAgent;
    }

    public boolean isMachineAgentPresent()
    {
        return machineAgentPresent;
    }

    public void setMachineAgentPresent(boolean machineAgentPresent)
    {
        this.machineAgentPresent = machineAgentPresent;
    }

    public MachineDescriptor getMachineDescriptor()
    {
        return machineDescriptor;
    }

    public void setMachineDescriptor(MachineDescriptor machineDescriptor)
    {
        this.machineDescriptor = machineDescriptor;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public OSType getOsType()
    {
        return osType;
    }

    public void setOsType(OSType osType)
    {
        this.osType = osType;
    }

    public String getSha1OfInternalName()
    {
        return sha1OfInternalName;
    }

    public void setSha1OfInternalName(String sha1OfInternalName)
    {
        this.sha1OfInternalName = sha1OfInternalName;
    }

    public MachineInstanceStatus getStatus()
    {
        return status;
    }

    public void setStatus(MachineInstanceStatus status)
    {
        this.status = status;
    }
}
