/*
 * Describes one condition on a named property: an operator, the property's type, an enabled flag
 * and the operands that operator needs. The static factories build the common shapes. String
 * matches put their operands in stringValues, numeric comparisons put theirs in longValue, and
 * createNone yields a disabled NONE filter. minValue and maxValue can only be set through their
 * setters.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class FilterProperty implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * A plain new FilterProperty() starts with this false, as createNone leaves it, while the
     * other three factories set it true.
     */
    private boolean enabled;
    /**
     * Among the factories, only createComparison sets this; it stays 0 otherwise.
     */
    private long longValue;
    /**
     * No factory sets minValue or maxValue, so a BETWEEN_MIN_AND_MAX filter reads 0 for both
     * unless setMinValue and setMaxValue are called.
     */
    private long maxValue;
    private long minValue;
    private FilterPropertyOperator operator;
    private String propertyName;
    private NameValuePairType propertyType;
    /**
     * createEquals stores every value it is given, and createContains stores a one-element array.
     * The setter keeps the array reference, so later changes the caller makes to that array show
     * through.
     */
    private String[] stringValues;

    /**
     * A filter on the property that is switched off: it matches everything.
     */
    public static FilterProperty createNone(String propertyName, NameValuePairType propertyType)
    {
        FilterProperty property = new FilterProperty();
        property.setPropertyName(propertyName);
        property.setPropertyType(propertyType);
        // NONE is paired with enabled false here; the other factories all set enabled to true.
        property.setOperator(FilterPropertyOperator.NONE);
        property.setEnabled(false);
        return property;
    }

    /**
     * Matches when the string property equals one of the values.
     */
    public static FilterProperty createEquals(String propertyName, String... values)
    {
        FilterProperty property = new FilterProperty();
        property.setPropertyName(propertyName);
        property.setPropertyType(NameValuePairType.STRING);
        property.setOperator(FilterPropertyOperator.EQUALS);
        // With no arguments the varargs array is empty, not null. When the caller passes an
        // existing array, that same array is stored.
        property.setStringValues(values);
        property.setEnabled(true);
        return property;
    }

    /**
     * Matches when the string property contains the value.
     */
    public static FilterProperty createContains(String propertyName, String value)
    {
        FilterProperty property = new FilterProperty();
        property.setPropertyName(propertyName);
        property.setPropertyType(NameValuePairType.STRING);
        property.setOperator(FilterPropertyOperator.CONTAINS);
        // A null value still yields a one-element array, holding null.
        property.setStringValues(new String[] {value});
        property.setEnabled(true);
        return property;
    }

    /**
     * Compares the numeric property with the value using the operator.
     */
    public static FilterProperty createComparison(String propertyName, FilterPropertyOperator operator, long value)
    {
        FilterProperty property = new FilterProperty();
        property.setPropertyName(propertyName);
        property.setPropertyType(NameValuePairType.LONG);
        // The operator is stored as given, and the property type is LONG for every filter this
        // factory builds.
        property.setOperator(operator);
        property.setLongValue(value);
        property.setEnabled(true);
        return property;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public long getLongValue()
    {
        return longValue;
    }

    public void setLongValue(long longValue)
    {
        this.longValue = longValue;
    }

    public long getMaxValue()
    {
        return maxValue;
    }

    public void setMaxValue(long maxValue)
    {
        this.maxValue = maxValue;
    }

    public long getMinValue()
    {
        return minValue;
    }

    public void setMinValue(long minValue)
    {
        this.minValue = minValue;
    }

    public FilterPropertyOperator getOperator()
    {
        return operator;
    }

    public void setOperator(FilterPropertyOperator operator)
    {
        this.operator = operator;
    }

    public String getPropertyName()
    {
        return propertyName;
    }

    public void setPropertyName(String propertyName)
    {
        this.propertyName = propertyName;
    }

    public NameValuePairType getPropertyType()
    {
        return propertyType;
    }

    public void setPropertyType(NameValuePairType propertyType)
    {
        this.propertyType = propertyType;
    }

    public String[] getStringValues()
    {
        return stringValues;
    }

    public void setStringValues(String[] stringValues)
    {
        this.stringValues = stringValues;
    }
}
