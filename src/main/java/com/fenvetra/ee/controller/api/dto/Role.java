/*
 * Adds a description and a display name to the config object fields it inherits; both are plain
 * strings stored without checks.
 */
package com.fenvetra.ee.controller.api.dto;

public class Role extends AConfigObject
{
    private static final long serialVersionUID = 1L;

    private String description;
    private String displayName;

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }
}
