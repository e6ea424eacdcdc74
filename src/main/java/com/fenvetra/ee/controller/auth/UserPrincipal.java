package com.fenvetra.ee.controller.auth;

import java.io.Serializable;
import java.security.Principal;
import java.util.Objects;

/**
 * Caller principal of a user authenticated through the platform. The id is the MDS user id; the name is the
 * user name.
 */
public class UserPrincipal implements Principal, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String id;
    private final String name;

    public UserPrincipal(String id, String name)
    {
        this.id = Objects.requireNonNull(id, "id");
        this.name = Objects.requireNonNull(name, "name");
    }

    public String getId()
    {
        return id;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return id.equals(((UserPrincipal) o).id);
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }

    @Override
    public String toString()
    {
        return "UserPrincipal[id=" + id + "]";
    }
}
