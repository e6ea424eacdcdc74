package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.NameValueOperatorType;
import java.io.Serializable;

public class NameValueOperator implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private NameValueOperatorType type;
    private String value;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public NameValueOperatorType getType()
    {
        return type;
    }

    public void setType(NameValueOperatorType type)
    {
        this.type = type;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
