/*
 * Copies the five fields of a configuration item one to one. It has no id, since it extends
 * ARESTObject directly rather than the id-and-name base class.
 */
package com.fenvetra.ee.controller.servlet.rest.dto;

import com.fenvetra.ee.controller.api.dto.ConfigurationItem;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Copies a configuration property as it is.
 */
@XStreamAlias("configuration-item")
public class ConfigurationItemRESTObject extends ARESTObject<ConfigurationItem>
{
	private String name;
	private String value;
	private String description;
	private String scope;
	private boolean updateable;

	/**
	 * Every field is copied unconditionally, nulls included. A null DTO fails on the first getter.
	 */
	@Override
	public void fromDTO(ConfigurationItem dto)
	{
		setName(dto.getName());
		setValue(dto.getValue());
		setDescription(dto.getDescription());
		setScope(dto.getScope());
		setUpdateable(dto.isUpdateable());
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getScope()
	{
		return scope;
	}

	public void setScope(String scope)
	{
		this.scope = scope;
	}

	public boolean isUpdateable()
	{
		return updateable;
	}

	public void setUpdateable(boolean updateable)
	{
		this.updateable = updateable;
	}
}
