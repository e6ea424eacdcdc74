/*
 * Serializable summary of an account: id, name, display name and controller URL, each a plain
 * field with no checks.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class AccountSummary implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Kept as a plain String; nothing here parses or validates it as a URL.
     */
    private String controllerURL;
    private String displayName;
    /**
     * A primitive long, so an unset id reads as 0.
     */
    private long id;
    private String name;

    public String getControllerURL()
    {
        return controllerURL;
    }

    public void setControllerURL(String controllerURL)
    {
        this.controllerURL = controllerURL;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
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
