/*
 * Serializable value object for a directory group whose equality and hash use only the provider
 * unique name; name and description are carried along but never compared. The constructors fill
 * the fields through the setters, so the one-argument form leaves name and description null.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;
import java.util.Objects;

public class LDAPGroup implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String description;
    private String name;
    private String providerUniqueName;

    public LDAPGroup()
    {
    }

    public LDAPGroup(String providerUniqueName)
    {
        setProviderUniqueName(providerUniqueName);
    }

    public LDAPGroup(String providerUniqueName, String name)
    {
        setProviderUniqueName(providerUniqueName);
        setName(name);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Because this compares classes rather than using instanceof, an instance of any subclass
        // never equals a plain LDAPGroup, even when the unique name matches.
        if (o == null || getClass() != o.getClass()) return false;
        LDAPGroup that = (LDAPGroup) o;
        // Objects.equals makes two groups whose unique names are both null equal to each other.
        return Objects.equals(getProviderUniqueName(), that.getProviderUniqueName());
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(getProviderUniqueName());
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getProviderUniqueName()
    {
        return providerUniqueName;
    }

    public void setProviderUniqueName(String providerUniqueName)
    {
        this.providerUniqueName = providerUniqueName;
    }
}
