package com.fenvetra.ee.task;

import java.io.Serializable;

/**
 * An argument of a task: its name, whether it is required and its default value.
 */
public class ArgumentMetaData implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;
    private final boolean required;
    private final String defaultValue;

    public ArgumentMetaData(String name, boolean required, String defaultValue)
    {
        this.name = name;
        this.required = required;
        this.defaultValue = defaultValue;
    }

    public String getName()
    {
        return name;
    }

    public boolean isRequired()
    {
        return required;
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }
}
