/*
 * Persistent object holding three independent strings: a config type, a field name and a field
 * type. Each is set and read with no checks, so any of them may be null or empty.
 */
package com.fenvetra.ee.controller.api.dto;

public class AnalyticsBTTypeConversionConfig extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private String configType;
    private String fieldName;
    private String fieldType;

    public String getConfigType()
    {
        return configType;
    }

    public void setConfigType(String configType)
    {
        this.configType = configType;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }

    public String getFieldType()
    {
        return fieldType;
    }

    public void setFieldType(String fieldType)
    {
        this.fieldType = fieldType;
    }
}
