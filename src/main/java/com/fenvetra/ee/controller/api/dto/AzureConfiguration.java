package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

/**
 * The Azure configuration of an account, one per account: the display name it is known by and
 * the application password. The password is written, never read back: a configuration read from
 * the controller carries no password.
 */
public class AzureConfiguration implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String displayName;
    private String applicationPassword;

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getApplicationPassword()
    {
        return applicationPassword;
    }

    public void setApplicationPassword(String applicationPassword)
    {
        this.applicationPassword = applicationPassword;
    }
}
