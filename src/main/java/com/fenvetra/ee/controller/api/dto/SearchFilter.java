/*
 * Names one field and the values to search it for, adding both to the inherited config object
 * fields without checks.
 */
package com.fenvetra.ee.controller.api.dto;

public class SearchFilter extends AConfigObject
{
    private static final long serialVersionUID = 1L;

    private String fieldName;
    private String[] values;

    public String getFieldName()
    {
        return fieldName;
    }

    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }

    public String[] getValues()
    {
        return values;
    }

    public void setValues(String[] values)
    {
        this.values = values;
    }
}
