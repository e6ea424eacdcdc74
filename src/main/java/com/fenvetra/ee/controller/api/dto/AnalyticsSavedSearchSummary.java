/*
 * Holds the name, id and description of a saved search as a serializable value. The three-argument
 * constructor takes name first, id second and description last, and sets each through its setter.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class AnalyticsSavedSearchSummary implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String description;
    /**
     * Primitive long, so an object built with the no-argument constructor reports id 0 until setId
     * runs.
     */
    private long id;
    private String name;

    public AnalyticsSavedSearchSummary()
    {
    }

    public AnalyticsSavedSearchSummary(String name, long id, String description)
    {
        setName(name);
        setId(id);
        setDescription(description);
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
