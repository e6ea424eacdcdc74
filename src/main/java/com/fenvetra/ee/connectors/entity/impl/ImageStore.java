package com.fenvetra.ee.connectors.entity.impl;

import com.fenvetra.ee.connectors.entity.api.IImageStore;
import com.fenvetra.ee.connectors.entity.api.IImageStoreType;
import com.fenvetra.ee.connectors.entity.api.IProperty;

/**
 * Plain holder describing an image store: its name, description, store type and property values.
 * The type and the array are held by reference and stay null until set.
 */
public class ImageStore extends AConnectorEntity implements IImageStore
{

	private String			name;
	private String			description;
	private IImageStoreType	imageStoreType;
	private IProperty[]		properties;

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
	public IImageStoreType getImageStoreType()
	{
		return imageStoreType;
	}

	@Override
	public void setImageStoreType(IImageStoreType imageStoreType)
	{
		this.imageStoreType = imageStoreType;
	}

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
