/*
 * Turns a node DTO into the node element. The base class copies id and name, and this class then
 * copies tier, machine and agent details. The node type, machine OS type and app agent version are
 * copied only when the DTO has the object they come from. The other fields are copied as they are,
 * nulls included. A non-null DTO is required, since its getters are called directly.
 */
package com.fenvetra.ee.controller.servlet.rest.dto;

import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * A node with its tier, machine and agent details. Type names are copied only when the node has
 * the corresponding type object.
 */
@XStreamAlias("node")
public class ApplicationComponentNodeRESTObject extends AConfigRESTObject<ApplicationComponentNode>
{
	private String type;
	private long tierId;
	private String tierName;
	private long machineId;
	private String machineName;
	private String machineOSType;
	private boolean machineAgentPresent;
	private String machineAgentVersion;
	private boolean appAgentPresent;
	private String appAgentVersion;
	private String nodeUniqueLocalId;

	public void fromDTO(ApplicationComponentNode dto)
	{
		// Id and name come from the base class, which calls the DTO's public getId and getName
		// reflectively.
		super.fromDTO(dto);
		// Null-guarded fields keep their current value when the source object is missing. On a new
		// instance that value is null, but on a reused instance it is whatever an earlier fromDTO
		// left.
		if (dto.getNodeType() != null) {
			setType(dto.getNodeType().getName());
		}
		// The DTO's component id and component name are written as tierId and tierName.
		setTierId(dto.getComponentId());
		setTierName(dto.getApplicationComponentName());
		setMachineId(dto.getMachineId());
		setMachineName(dto.getMachineName());
		if (dto.getMachineOSType() != null) {
			setMachineOSType(dto.getMachineOSType().getName());
		}
		// Each agent flag and version is copied separately, so machineAgentVersion is taken even
		// when machineAgentPresent is false.
		setMachineAgentPresent(dto.isMachineAgentPresent());
		setMachineAgentVersion(dto.getMachineAgentVersion());
		setAppAgentPresent(dto.isAppAgentPresent());
		// The app agent version depends only on whether the app agent object exists, not on the
		// appAgentPresent flag.
		if (dto.getAppAgent() != null) {
			setAppAgentVersion(dto.getAppAgent().getAgentVersion());
		}
		// The DTO's unique local id is written as nodeUniqueLocalId.
		setNodeUniqueLocalId(dto.getUniqueLocalId());
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public long getTierId()
	{
		return tierId;
	}

	public void setTierId(long tierId)
	{
		this.tierId = tierId;
	}

	public String getTierName()
	{
		return tierName;
	}

	public void setTierName(String tierName)
	{
		this.tierName = tierName;
	}

	public long getMachineId()
	{
		return machineId;
	}

	public void setMachineId(long machineId)
	{
		this.machineId = machineId;
	}

	public String getMachineName()
	{
		return machineName;
	}

	public void setMachineName(String machineName)
	{
		this.machineName = machineName;
	}

	public String getMachineOSType()
	{
		return machineOSType;
	}

	public void setMachineOSType(String machineOSType)
	{
		this.machineOSType = machineOSType;
	}

	public boolean isMachineAgentPresent()
	{
		return machineAgentPresent;
	}

	public void setMachineAgentPresent(boolean machineAgentPresent)
	{
		this.machineAgentPresent = machineAgentPresent;
	}

	public String getMachineAgentVersion()
	{
		return machineAgentVersion;
	}

	public void setMachineAgentVersion(String machineAgentVersion)
	{
		this.machineAgentVersion = machineAgentVersion;
	}

	public boolean isAppAgentPresent()
	{
		return appAgentPresent;
	}

	public void setAppAgentPresent(boolean appAgentPresent)
	{
		this.appAgentPresent = appAgentPresent;
	}

	public String getAppAgentVersion()
	{
		return appAgentVersion;
	}

	public void setAppAgentVersion(String appAgentVersion)
	{
		this.appAgentVersion = appAgentVersion;
	}

	public String getNodeUniqueLocalId()
	{
		return nodeUniqueLocalId;
	}

	public void setNodeUniqueLocalId(String nodeUniqueLocalId)
	{
		this.nodeUniqueLocalId = nodeUniqueLocalId;
	}
}
