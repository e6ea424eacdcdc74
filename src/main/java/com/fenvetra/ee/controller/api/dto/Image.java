/*
 * Describes an image as scoped configuration: a description, its repository, image type, operating
 * system type, a status and a list of properties. All fields are set and read directly, and none
 * is checked or derived from another.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.ImageStatus;

public class Image extends AScopedConfigObject
{
    private static final long serialVersionUID = 1L;

    private String description;
    private ImageRepository imageRepository;
    private ImageType imageType;
    private OSType osType;
    /**
     * The getter and setter pass this array by reference, so a caller that changes the returned
     * array changes this image's properties.
     */
    private Property[] properties;
    private ImageStatus status;

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public ImageRepository getImageRepository()
    {
        return imageRepository;
    }

    public void setImageRepository(ImageRepository imageRepository)
    {
        this.imageRepository = imageRepository;
    }

    public ImageType getImageType()
    {
        return imageType;
    }

    public void setImageType(ImageType imageType)
    {
        this.imageType = imageType;
    }

    public OSType getOsType()
    {
        return osType;
    }

    public void setOsType(OSType osType)
    {
        this.osType = osType;
    }

    public Property[] getProperties()
    {
        return properties;
    }

    public void setProperties(Property[] properties)
    {
        this.properties = properties;
    }

    public ImageStatus getStatus()
    {
        return status;
    }

    public void setStatus(ImageStatus status)
    {
        this.status = status;
    }
}
