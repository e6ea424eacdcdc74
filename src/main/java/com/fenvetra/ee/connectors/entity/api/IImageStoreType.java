/*
 * Contract for a kind of image store: name and description, definitions of the properties a store
 * of this type takes, separate definitions used when creating an image in it, and the image types
 * it supports.
 */
package com.fenvetra.ee.connectors.entity.api;

import com.fenvetra.ee.connectors.entity.impl.ImageType;

public abstract interface IImageStoreType extends IConnectorEntity {

	public abstract String getName();

	public abstract void setName(String paramString);

	public abstract String getDescription();

	public abstract void setDescription(String paramString);

	public abstract IPropertyDefinition[] getPropertyDefinitions();

	public abstract void setPropertyDefinitions(
			IPropertyDefinition[] paramArrayOfIPropertyDefinition);

	public abstract IPropertyDefinition[] getImageCreationPropertyDefinitions();

	public abstract void setImageCreationPropertyDefinitions(
			IPropertyDefinition[] paramArrayOfIPropertyDefinition);

	/**
	 * Typed with the concrete ImageType class from the impl package, not the IImageType interface.
	 */
	public abstract ImageType[] getSupportedImageTypes();

	public abstract void setSupportedImageTypes(
			ImageType[] paramArrayOfImageType);
}
