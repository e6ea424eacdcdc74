/*
 * Converts an application component into the REST object that XStream writes under the element
 * name "tier". Conversion runs the inherited config step first, then copies the description, two
 * fields read from the component type, and the node count.
 */
package com.fenvetra.ee.controller.servlet.rest.dto;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("tier")
public class ApplicationComponentRESTObject extends AConfigRESTObject<ApplicationComponent>
{
	private String description;
	/** Defines the name of the tier type, taken from the component type.
	 */
	private String type;
	
	/**
	 * Taken from the component type, the same object that supplies the type name.
	 */
	private AgentType agentType;
	
	private int numberOfNodes;
	
	public void fromDTO(ApplicationComponent dto)
	{
		super.fromDTO(dto);
		setDescription(dto.getDescription());
		// The DTO must have a non-null component type, because both this line and the next call
		// methods on it.
		setType(dto.getComponentType().getName());
		setAgentType(dto.getComponentType().getAgentType());
		setNumberOfNodes(dto.getNumberOfApplicationComponentNodes());
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public int getNumberOfNodes()
	{
		return numberOfNodes;
	}

	public void setNumberOfNodes(int numberOfNodes)
	{
		this.numberOfNodes = numberOfNodes;
	}

	public AgentType getAgentType()
	{
		return agentType;
	}

	public void setAgentType(AgentType agentType)
	{
		this.agentType = agentType;
	}
	
}
