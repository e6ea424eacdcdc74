/*
 * Account role config object that adds a description, a permission array and a read-only flag to
 * the scoped config fields.
 */
package com.fenvetra.ee.controller.api.dto;

import java.util.Objects;

public class AccountRole extends AScopedConfigObject
{
    private static final long serialVersionUID = 1L;

    private String description;
    private Permission[] permissions;
    private boolean readonly;

    /**
     * Two roles are equal when they are the same class with equal names (null equals null),
     * ignoring id, description, permissions and flags, so the scoped base's merge matches a new
     * role to a stored one by name alone.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AccountRole that = (AccountRole) o;
        return Objects.equals(getName(), that.getName());
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(getName());
    }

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
