package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class TypedNameValuePair implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long longValue;
    private String name;
    private String stringValue;
    private NameValuePairType type;

    public TypedNameValuePair()
    {
    }

    public TypedNameValuePair(String name, long longValue)
    {
        setName(name);
        setType(NameValuePairType.LONG);
        setLongValue(longValue);
    }

    public TypedNameValuePair(String name, String stringValue)
    {
        setName(name);
        setType(NameValuePairType.STRING);
        setStringValue(stringValue);
    }

    /**
     * The value in its typed form: a Long for LONG pairs, otherwise the string value.
     */
    public Object getObjectValue()
    {
        return getType() == NameValuePairType.LONG ? Long.valueOf(getLongValue()) : getStringValue();
    }

    /**
     * The string value of the first pair with the given name, or null when there is none.
     */
    public static String getStringValue(String name, TypedNameValuePair[] pairs)
    {
        TypedNameValuePair pair = find(name, pairs);
        return pair == null ? null : pair.getStringValue();
    }

    /**
     * The long value of the first pair with the given name, or null when there is none.
     */
    public static Long getLongValue(String name, TypedNameValuePair[] pairs)
    {
        TypedNameValuePair pair = find(name, pairs);
        return pair == null ? null : Long.valueOf(pair.getLongValue());
    }

    /**
     * The long value of the first pair with the given name, or defaultValue when there is none.
     */
    public static long getLongValue(String name, TypedNameValuePair[] pairs, long defaultValue)
    {
        TypedNameValuePair pair = find(name, pairs);
        return pair == null ? defaultValue : pair.getLongValue();
    }

    private static TypedNameValuePair find(String name, TypedNameValuePair[] pairs)
    {
        if (pairs != null)
        {
            for (TypedNameValuePair pair : pairs)
            {
                if (pair != null && pair.getName() != null && pair.getName().equals(name))
                {
                    return pair;
                }
            }
        }
        return null;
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
