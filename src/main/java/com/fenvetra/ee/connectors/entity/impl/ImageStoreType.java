/*
 * Mutable holder describing a kind of image store: name, description, general property
 * definitions, image creation property definitions, and supported image types. Getters return the
 * stored references directly, so arrays are shared with callers, and every field is null until its
 * setter runs.
 */
package com.fenvetra.ee.connectors.entity.impl;

import com.fenvetra.ee.connectors.entity.api.IImageStoreType;
import com.fenvetra.ee.connectors.entity.api.IPropertyDefinition;

public class ImageStoreType extends AConnectorEntity implements IImageStoreType
{

	private String				name;
	private String				description;
	private IPropertyDefinition[]	propertyDefinitions;
	/**
	 * Kept apart from propertyDefinitions and read only through
	 * getImageCreationPropertyDefinitions.
	 */
	private IPropertyDefinition[]	imageCreationPropertyDefinitions;
	/**
	 * ImageType resolves within this package, since the file has no import for it.
	 */
	private ImageType[]			supportedImageTypes;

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
    public IPropertyDefinition[] getImageCreationPropertyDefinitions()
    {
        return imageCreationPropertyDefinitions;
    }

    @Override
    public void setImageCreationPropertyDefinitions(
            IPropertyDefinition[] imageCreationPropertyDefinitions)
    {
        this.imageCreationPropertyDefinitions = imageCreationPropertyDefinitions;
    }

    @Override
	public ImageType[] getSupportedImageTypes()
	{
		return supportedImageTypes;
	}

	@Override
	public void setSupportedImageTypes(ImageType[] supportedImageTypes)
	{
		this.supportedImageTypes = supportedImageTypes;
	}

}
