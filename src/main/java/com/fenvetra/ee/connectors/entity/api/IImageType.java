/*
 * Contract for a kind of image: name, description, definitions of the properties an image of this
 * type takes, and the compute center types it supports.
 */
package com.fenvetra.ee.connectors.entity.api;

public abstract interface IImageType extends IConnectorEntity {
	public abstract String getName();

	public abstract void setName(String paramString);

	public abstract String getDescription();

	public abstract void setDescription(String paramString);

	public abstract IPropertyDefinition[] getPropertyDefinitions();

	public abstract void setPropertyDefinitions(
			IPropertyDefinition[] paramArrayOfIPropertyDefinition);

	public abstract IComputeCenterType[] getSupportedComputeCenterTypes();

	public abstract void setSupportedComputeCenterTypes(
			IComputeCenterType[] paramArrayOfIComputeCenterType);
}
