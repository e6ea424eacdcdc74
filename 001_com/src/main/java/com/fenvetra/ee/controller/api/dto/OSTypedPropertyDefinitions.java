package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class OSTypedPropertyDefinitions implements Serializable
{
    private static final long serialVersionUID = 1L;

    private OSType osType;
    private PropertyDefinition[] propertyDefinitions;

    public OSType getOsType()
    {
        return osType;
    }

    public void setOsType(OSType osType)
    {
        this.osType = osType;
    }

    public PropertyDefinition[] getPropertyDefinitions()
    {
        return propertyDefinitions;
    }

    public void setPropertyDefinitions(PropertyDefinition[] propertyDefinitions)
    {
        this.propertyDefinitions = propertyDefinitions;
    }
}
