/*
 * Holds a user's preference properties as name-value pairs under a numeric id, as a plain
 * serializable bean.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class UserPreferences implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long id;
    private NameValuePair[] properties;

    public UserPreferences()
    {
    }

    /**
     * Stores the given array reference without copying it.
     */
    public UserPreferences(long id, NameValuePair[] properties)
    {
        setId(id);
        setProperties(properties);
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public NameValuePair[] getProperties()
    {
        return properties;
    }

    public void setProperties(NameValuePair[] properties)
    {
        this.properties = properties;
    }
}
