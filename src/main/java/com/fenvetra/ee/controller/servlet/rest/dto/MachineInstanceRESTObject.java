/*
 * Converts a machine instance into the REST object that XStream writes under the element
 * "machine". It copies the id, the name and the operating system type name. It records whether a
 * machine agent is present, and reads the agent version only in that case.
 */
package com.fenvetra.ee.controller.servlet.rest.dto;

import com.fenvetra.ee.controller.api.dto.MachineInstance;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("machine")
public class MachineInstanceRESTObject extends ARESTObject<MachineInstance>
{
	private long id;
	private String name;
	private String operatingSystemType;
	/**
	 * The field and accessor names are spelled machineAagentPresent, so the bean property carries
	 * that spelling.
	 */
	private boolean machineAagentPresent;
	private String machineAgentVersion;
	
	/**
	 * Does not call a base conversion, since this class extends ARESTObject directly, not the
	 * config base.
	 */
	public void fromDTO(MachineInstance dto)
	{
		setId(dto.getId());
		setName(dto.getName());
		setOperatingSystemType(dto.getOsType().getName());
		setMachineAagentPresent(dto.isMachineAgentPresent());
		// Reads the field set on the line above, so the presence flag must be copied before this
		// check. When no agent is present the version stays null and getMachineAgent is never
		// called.
		if (machineAagentPresent) {
			setMachineAgentVersion(dto.getMachineAgent().getAgentVersion());
		}
	}

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getOperatingSystemType()
	{
		return operatingSystemType;
	}

	public void setOperatingSystemType(String operatingSystemType)
	{
		this.operatingSystemType = operatingSystemType;
	}

	public boolean isMachineAagentPresent()
	{
		return machineAagentPresent;
	}

	public void setMachineAagentPresent(boolean machineAagentPresent)
	{
		this.machineAagentPresent = machineAagentPresent;
	}

	public String getMachineAgentVersion()
	{
		return machineAgentVersion;
	}

	public void setMachineAgentVersion(String machineAgentVersion)
	{
		this.machineAgentVersion = machineAgentVersion;
	}
	
	
}
