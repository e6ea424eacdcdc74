/*
 * Principal identified by an API key id string, which is also its name. Equality and hash code use
 * only that string and require exactly the same class, so the principal never equals a principal
 * of another class, or of a subclass, that has the same name.
 */
package com.fenvetra.ee.controller.auth;

import java.io.Serializable;
import java.security.Principal;
import java.util.Objects;

/**
 * Caller principal of an API key. The name is the key's UUID in string form.
 */
public class ApiKeyPrincipal implements Principal, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;

    public ApiKeyPrincipal(String apiKeyId)
    {
        // A null id fails here with NullPointerException, so equals and hashCode can rely on name
        // being non-null.
        this.name = Objects.requireNonNull(apiKeyId, "apiKeyId");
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
        return name.equals(((ApiKeyPrincipal) o).name);
    }

    @Override
    public int hashCode()
    {
        return name.hashCode();
    }

    @Override
    public String toString()
    {
        return "ApiKeyPrincipal[id=" + name + "]";
    }
}
