package com.fenvetra.ee.controller.api.dto;

public class AccountRole extends AScopedConfigObject
{
    private static final long serialVersionUID = 1L;

    private String description;
    private Permission[] permissions;
    private boolean readonly;

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public Permission[] getPermissions()
    {
        return permissions;
    }

    public void setPermissions(Permission[] permissions)
    {
        this.permissions = permissions;
    }

    public boolean isReadonly()
    {
        return readonly;
    }

    public void setReadonly(boolean readonly)
    {
        this.readonly = readonly;
    }
}
