package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class TypedNameValuePair implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long longValue;
    private String name;
    private Object objectValue;
    private String stringValue;
    private NameValuePairType type;

    public TypedNameValuePair()
    {
    }

    public TypedNameValuePair(String name, long longValue)
    {
        setName(name);
        setLongValue(longValue);
    }

    public TypedNameValuePair(String name, String stringValue)
    {
        setName(name);
        setStringValue(stringValue);
    }

    public long getLongValue()
    {
        return longValue;
    }

    public void setLongValue(long longValue)
    {
        this.longValue = longValue;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Object getObjectValue()
    {
        return objectValue;
    }

    public void setObjectValue(Object objectValue)
    {
        this.objectValue = objectValue;
    }

    public String getStringValue()
    {
        return stringValue;
    }

    public void setStringValue(String stringValue)
    {
        this.stringValue = stringValue;
    }

    public NameValuePairType getType()
    {
        return type;
    }

    public void setType(NameValuePairType type)
    {
        this.type = type;
    }
}
