/*
 * Carries a name, a numeric id and an enabled flag. It is filled either by the no-argument
 * constructor plus setters, or by the three-argument one, which takes name, id and flag in that
 * order.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class AnalyticsEnabledInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Boolean rather than boolean, so null is a third value distinct from true and false. Unboxing
     * a null into a boolean throws NullPointerException.
     */
    private Boolean enabled;
    private long id;
    private String name;

    public AnalyticsEnabledInfo()
    {
    }

    public AnalyticsEnabledInfo(String name, long id, Boolean enabled)
    {
        setName(name);
        setId(id);
        setEnabled(enabled);
    }

    public Boolean getEnabled()
    {
        return enabled;
    }

    public void setEnabled(Boolean enabled)
    {
        this.enabled = enabled;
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
