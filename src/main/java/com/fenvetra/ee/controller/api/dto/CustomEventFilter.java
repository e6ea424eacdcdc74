/*
 * Persistent filter that picks out a custom event by its type string plus property conditions. The
 * conditions are held as name-value pairs, per-property operators and one boolean operator. It
 * only stores what callers set and does not check that the arrays line up with each other.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.BooleanOperator;

public class CustomEventFilter extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private String customEventType;
    /**
     * Array references are kept as given: the getter hands back the same array the setter
     * received, so edits made through either side show up in both.
     */
    private NameValuePair[] properties;
    private BooleanOperator propertyBooleanOperator;
    private NameValueOperator[] propertyOperators;

    public String getCustomEventType()
    {
        return customEventType;
    }

    public void setCustomEventType(String customEventType)
    {
        this.customEventType = customEventType;
    }

    public NameValuePair[] getProperties()
    {
        return properties;
    }

    public void setProperties(NameValuePair[] properties)
    {
        this.properties = properties;
    }

    public BooleanOperator getPropertyBooleanOperator()
    {
        return propertyBooleanOperator;
    }

    public void setPropertyBooleanOperator(BooleanOperator propertyBooleanOperator)
    {
        this.propertyBooleanOperator = propertyBooleanOperator;
    }

    public NameValueOperator[] getPropertyOperators()
    {
        return propertyOperators;
    }

    public void setPropertyOperators(NameValueOperator[] propertyOperators)
    {
        this.propertyOperators = propertyOperators;
    }
}
