package com.fenvetra.ee.controller.api.dto;

public class Property extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private PropertyDefinition definition;
    private File fileBinary;
    private String stringValue;

    public Property()
    {
    }

    public Property(PropertyDefinition definition, String stringValue)
    {
        setDefinition(definition);
        setStringValue(stringValue);
    }

    public PropertyDefinition getDefinition()
    {
        return definition;
    }

    public void setDefinition(PropertyDefinition definition)
    {
        this.definition = definition;
    }

    public File getFileBinary()
    {
        return fileBinary;
    }

    public void setFileBinary(File fileBinary)
    {
        this.fileBinary = fileBinary;
    }

    public String getStringValue()
    {
        return stringValue;
    }

    public void setStringValue(String stringValue)
    {
        this.stringValue = stringValue;
    }
}
