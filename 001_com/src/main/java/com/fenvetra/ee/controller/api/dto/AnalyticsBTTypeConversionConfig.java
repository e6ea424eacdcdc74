package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class AnalyticsBTTypeConversionConfig implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String fieldName;
    private Object fieldType;

    public String getFieldName()
    {
        return fieldName;
    }

    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }

    public Object getFieldType()
    {
        return fieldType;
    }

    public void setFieldType(Object fieldType)
    {
        this.fieldType = fieldType;
    }
}
