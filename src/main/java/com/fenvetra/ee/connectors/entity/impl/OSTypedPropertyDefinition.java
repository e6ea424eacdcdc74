package com.fenvetra.ee.connectors.entity.impl;

import com.fenvetra.ee.connectors.entity.api.IOSTypedPropertyDefinition;
import com.fenvetra.ee.connectors.entity.api.IPropertyDefinition;

/**
 * Pairs an OS type name with a property definition. A null OS type means the definition applies
 * to every OS.
 */
public class OSTypedPropertyDefinition implements IOSTypedPropertyDefinition
{

	private String				osType;
	private IPropertyDefinition	propertyDefinition;

	@Override
	public String getOsType()
	{
		return osType;
	}

	@Override
	public void setOsType(String osType)
	{
		this.osType = osType;
	}

	@Override
	public IPropertyDefinition getPropertyDefinition()
	{
		return propertyDefinition;
	}

	@Override
	public void setPropertyDefinition(IPropertyDefinition propertyDefinition)
	{
		this.propertyDefinition = propertyDefinition;
	}

}
