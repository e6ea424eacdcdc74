/*
 * Contract for an image store: a name, a description, an IImageStoreType and an array of property
 * values, each with a paired getter and setter.
 */
package com.fenvetra.ee.connectors.entity.api;

public abstract interface IImageStore extends IConnectorEntity {

	public abstract String getName();

	public abstract void setName(String paramString);

	public abstract String getDescription();

	public abstract void setDescription(String paramString);

	public abstract IImageStoreType getImageStoreType();

	public abstract void setImageStoreType(IImageStoreType paramIImageStoreType);

	public abstract IProperty[] getProperties();

	public abstract void setProperties(IProperty[] paramArrayOfIProperty);
}
