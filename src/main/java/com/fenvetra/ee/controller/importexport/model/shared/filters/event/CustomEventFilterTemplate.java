/*
 * Plain mutable holder for one custom-event filter entry in import/export data: a custom event
 * type string, a BooleanOperator, and a string-to-string property map. It only stores and returns
 * references, with no copying, defaulting or validation, so each field stays null until its setter
 * runs.
 */
package com.fenvetra.ee.controller.importexport.model.shared.filters.event;

import java.util.Map;

public class CustomEventFilterTemplate
{

    public CustomEventFilterTemplate()
    {
    }

    private String customEventType;
    private com.fenvetra.ee.controller.api.constants.BooleanOperator propertyBooleanOperator;
    private Map<String, String> propertyMap;

    public String getCustomEventType()
    {
        return this.customEventType;
    }

    public void setCustomEventType(String customEventType)
    {
        this.customEventType = customEventType;
    }

    public com.fenvetra.ee.controller.api.constants.BooleanOperator getPropertyBooleanOperator()
    {
        return this.propertyBooleanOperator;
    }

    public void setPropertyBooleanOperator(com.fenvetra.ee.controller.api.constants.BooleanOperator propertyBooleanOperator)
    {
        this.propertyBooleanOperator = propertyBooleanOperator;
    }

    public Map<String, String> getPropertyMap()
    {
        return this.propertyMap;
    }

    /**
     * The parameter name differs from the field, and the map is stored by reference, so later
     * changes the caller makes to it show through getPropertyMap.
     */
    public void setPropertyMap(Map<String, String> properties)
    {
        this.propertyMap = properties;
    }

}
