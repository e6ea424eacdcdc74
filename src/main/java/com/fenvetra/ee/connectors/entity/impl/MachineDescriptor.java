/*
 * Machine descriptor holding an array of properties; setProperties stores the array reference as
 * given, and getProperties returns that same reference, which is null before any call to set it.
 */
package com.fenvetra.ee.connectors.entity.impl;

import com.fenvetra.ee.connectors.entity.api.IMachineDescriptor;
import com.fenvetra.ee.connectors.entity.api.IProperty;

public class MachineDescriptor extends AConnectorEntity implements IMachineDescriptor
{

	private IProperty[]	properties;

	@Override
	public IProperty[] getProperties()
	{
		return properties;
	}

	@Override
	public void setProperties(IProperty[] properties)
	{
		this.properties = properties;
	}

}
