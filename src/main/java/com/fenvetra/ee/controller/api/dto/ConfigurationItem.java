/*
 * Serializable name and value setting that also carries a description, a scope string and an
 * updateable flag. Besides the no-argument form there are two constructors: one for a name and
 * value, and a copy constructor that carries over all five fields.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class ConfigurationItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String description;
    private String name;
    private String scope;
    private boolean updateable;
    private String value;

    public ConfigurationItem()
    {
    }

    /**
     * Only the name and value are set; the description and scope stay null and updateable stays
     * false.
     */
    public ConfigurationItem(String name, String value)
    {
        setName(name);
        setValue(value);
    }

    /**
     * A copy of the given item.
     */
    public ConfigurationItem(ConfigurationItem other)
    {
        // A null argument fails here with a NullPointerException. The strings are shared, which is
        // harmless because String is immutable, so the copy is fully independent of the original.
        setName(other.getName());
        setValue(other.getValue());
        setDescription(other.getDescription());
        setScope(other.getScope());
        // Copying this flag means a read-only item stays read-only in its copy.
        setUpdateable(other.isUpdateable());
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getScope()
    {
        return scope;
    }

    public void setScope(String scope)
    {
        this.scope = scope;
    }

    public boolean isUpdateable()
    {
        return updateable;
    }

    public void setUpdateable(boolean updateable)
    {
        this.updateable = updateable;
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
