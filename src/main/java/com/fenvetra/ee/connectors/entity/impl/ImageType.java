package com.fenvetra.ee.connectors.entity.impl;

import com.fenvetra.ee.connectors.entity.api.IComputeCenterType;
import com.fenvetra.ee.connectors.entity.api.IImageType;
import com.fenvetra.ee.connectors.entity.api.IPropertyDefinition;

/**
 * Plain holder describing a kind of image: its name, description, property definitions and the
 * compute center types that can run it. Arrays are held by reference and stay null until set.
 */
public class ImageType extends AConnectorEntity implements IImageType
{

	private String					name;
	private String					description;
	private IPropertyDefinition[]	propertyDefinitions;
	private IComputeCenterType[]	supportedComputeCenterTypes;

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
	public IPropertyDefinition[] getPropertyDefinitions()
	{
		return propertyDefinitions;
	}

	@Override
	public void setPropertyDefinitions(IPropertyDefinition[] propertyDefinitions)
	{
		this.propertyDefinitions = propertyDefinitions;
	}

	@Override
	public IComputeCenterType[] getSupportedComputeCenterTypes()
	{
		return supportedComputeCenterTypes;
	}

	@Override
	public void setSupportedComputeCenterTypes(IComputeCenterType[] supportedComputeCenterTypes)
	{
		this.supportedComputeCenterTypes = supportedComputeCenterTypes;
	}

}
