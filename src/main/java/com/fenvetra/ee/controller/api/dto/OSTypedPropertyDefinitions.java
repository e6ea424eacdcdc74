/*
 * Groups property definitions under one OS type and identifies the group by that OS type's name
 * alone.
 */
package com.fenvetra.ee.controller.api.dto;

public class OSTypedPropertyDefinitions extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private OSType osType;
    private PropertyDefinition[] propertyDefinitions;

    /**
     * Two sets of definitions are for the same thing when their OS types have the same name.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OSTypedPropertyDefinitions that = (OSTypedPropertyDefinitions) o;
        // A missing OS type and one with a null name both count as a null name. The definition
        // arrays are never compared, so two groups for OS types named "Linux" are equal even when
        // their definitions differ.
        String name = getOsType() == null ? null : getOsType().getName();
        String otherName = that.getOsType() == null ? null : that.getOsType().getName();
        return name == null ? otherName == null : name.equals(otherName);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same name that equals compares, giving 0 when there is none; changing osType
        // after the object is added to a hash set changes its hash.
        return getOsType() == null || getOsType().getName() == null ? 0 : getOsType().getName().hashCode();
    }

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
