/*
 * Serializable holder that pairs an APersistentObject with a type string and an id of its own.
 * That id is a separate field, never read from or synced with the wrapped object's id.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class APersistentObjectWithType implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long id;
    private APersistentObject persistentObject;
    private String type;

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public APersistentObject getPersistentObject()
    {
        return persistentObject;
    }

    public void setPersistentObject(APersistentObject persistentObject)
    {
        this.persistentObject = persistentObject;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }
}
