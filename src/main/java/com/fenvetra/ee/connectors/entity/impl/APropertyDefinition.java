/*
 * Abstract bean storing the four attributes IPropertyDefinition exposes, with no checks in any
 * setter. Type, name and description stay null, and required stays false, until set.
 */
package com.fenvetra.ee.connectors.entity.impl;

import com.fenvetra.ee.connectors.entity.api.IPropertyDefinition;
import com.fenvetra.ee.connectors.entity.api.PropertyType;

/**
 * Base for property definitions: the kind, name, description and required flag of a setting.
 */
public abstract class APropertyDefinition extends AConnectorEntity implements IPropertyDefinition
{

	private PropertyType	type;
	private String			name;
	private String			description;
	/**
	 * False by default, so a definition is optional unless setRequired(true) is called.
	 */
	private boolean			required;

	@Override
	public PropertyType getType()
	{
		return type;
	}

	@Override
	public void setType(PropertyType type)
	{
		this.type = type;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public String getDescription()
	{
		return description;
	}

	@Override
	public void setDescription(String description)
	{
		this.description = description;
	}

	@Override
	public boolean isRequired()
	{
		return required;
	}

	@Override
	public void setRequired(boolean required)
	{
		this.required = required;
	}

}
