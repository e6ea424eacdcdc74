/*
 * Abstract property that holds one property definition, adding this field to the connector entity
 * base.
 */
package com.fenvetra.ee.connectors.entity.impl;

import com.fenvetra.ee.connectors.entity.api.IProperty;
import com.fenvetra.ee.connectors.entity.api.IPropertyDefinition;

public abstract class AProperty extends AConnectorEntity implements IProperty
{

	/**
	 * Stays null until setDefinition runs, and the setter keeps the given reference.
	 */
	private IPropertyDefinition	definition;

	@Override
	public IPropertyDefinition getDefinition()
	{
		return definition;
	}

	@Override
	public void setDefinition(IPropertyDefinition definition)
	{
		this.definition = definition;
	}

}
