/*
 * Records one runtime environment property: its type, its values either as plain strings or as
 * name-value pairs, and the time a change to it was detected. Both value forms are held side by
 * side.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.RuntimeEnvironmentPropertyType;
import java.util.Date;

public class RuntimeEnvironmentProperty extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    /**
     * A mutable java.util.Date; the getter and setter pass the same object, not a copy.
     */
    private Date changeDetectionTime;
    /**
     * Nothing here requires exactly one of this and propertyValues to be set; both may be set or
     * both null.
     */
    private NameValuePair[] nameValuePairPropertyValues;
    private RuntimeEnvironmentPropertyType propertyType;
    private String[] propertyValues;

    public Date getChangeDetectionTime()
    {
        return changeDetectionTime;
    }

    public void setChangeDetectionTime(Date changeDetectionTime)
    {
        this.changeDetectionTime = changeDetectionTime;
    }

    public NameValuePair[] getNameValuePairPropertyValues()
    {
        return nameValuePairPropertyValues;
    }

    public void setNameValuePairPropertyValues(NameValuePair[] nameValuePairPropertyValues)
    {
        this.nameValuePairPropertyValues = nameValuePairPropertyValues;
    }

    public RuntimeEnvironmentPropertyType getPropertyType()
    {
        return propertyType;
    }

    public void setPropertyType(RuntimeEnvironmentPropertyType propertyType)
    {
        this.propertyType = propertyType;
    }

    public String[] getPropertyValues()
    {
        return propertyValues;
    }

    public void setPropertyValues(String[] propertyValues)
    {
        this.propertyValues = propertyValues;
    }
}
