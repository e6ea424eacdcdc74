/*
 * Mutable holder describing a kind of compute center: a name, a description, four flags that mark
 * machine operations as disabled, and two arrays of property definitions. Each getter returns the
 * field exactly as its setter stored it, so the arrays are shared with the caller rather than
 * copied, and later changes to their elements show through here. getWrappedEntity comes from the
 * base class and returns null.
 */
package com.fenvetra.ee.connectors.entity.impl;

import com.fenvetra.ee.connectors.entity.api.IComputeCenterType;
import com.fenvetra.ee.connectors.entity.api.IOSTypedPropertyDefinition;
import com.fenvetra.ee.connectors.entity.api.IPropertyDefinition;

public class ComputeCenterType extends AConnectorEntity implements IComputeCenterType
{

	private String							name;
	private String							description;
	/**
	 * All four disabled flags start as false, so a new instance reports every machine operation as
	 * allowed until a setter changes that.
	 */
	private boolean							machineCreateDisabled;
	private boolean							machineTerminateDisabled;
	private boolean							machineRestartDisabled;
	private boolean							machineImageSaveDisabled;
	/**
	 * Definitions for the compute center itself; null until setPropertyDefinitions runs.
	 */
	private IPropertyDefinition[]			propertyDefinitions;
	/**
	 * IOSTypedPropertyDefinition entries for machine descriptor properties, held apart from
	 * propertyDefinitions and also null until set.
	 */
	private IOSTypedPropertyDefinition[]	machineDescriptorPropertyDefinitions;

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
	public boolean isMachineCreateDisabled()
	{
		return machineCreateDisabled;
	}

	@Override
	public void setMachineCreateDisabled(boolean machineCreateDisabled)
	{
		this.machineCreateDisabled = machineCreateDisabled;
	}

	@Override
	public boolean isMachineTerminateDisabled()
	{
		return machineTerminateDisabled;
	}

	@Override
	public void setMachineTerminateDisabled(boolean machineTerminateDisabled)
	{
		this.machineTerminateDisabled = machineTerminateDisabled;
	}

	@Override
	public boolean isMachineRestartDisabled()
	{
		return machineRestartDisabled;
	}

	@Override
	public void setMachineRestartDisabled(boolean machineRestartDisabled)
	{
		this.machineRestartDisabled = machineRestartDisabled;
	}

	@Override
	public boolean isMachineImageSaveDisabled()
	{
		return machineImageSaveDisabled;
	}

	@Override
	public void setMachineImageSaveDisabled(boolean machineImageSaveDisabled)
	{
		this.machineImageSaveDisabled = machineImageSaveDisabled;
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
	public IOSTypedPropertyDefinition[] getMachineDescriptorPropertyDefinitions()
	{
		return this.machineDescriptorPropertyDefinitions;
	}

	@Override
	public void setMachineDescriptorPropertyDefinitions(
			IOSTypedPropertyDefinition[] machineDescriptorPropertyDefinitions)
	{
		this.machineDescriptorPropertyDefinitions = machineDescriptorPropertyDefinitions;
	}

}
