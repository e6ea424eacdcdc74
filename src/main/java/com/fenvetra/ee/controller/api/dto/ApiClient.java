/*
 * Carries an API client's string id, name, description and secret, along with a default token
 * lifetime and the account role ids it holds. All fields are plain mutable values with no
 * validation, and the long array is stored and returned by reference.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class ApiClient implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String description;
    private String secret;
    /**
     * Primitive long, so it reads 0 when never set, and nothing rejects negative values.
     */
    private long defaultTokenTtl;
    /**
     * The getter returns the same array instance the setter stored. It is null until set, which is
     * distinct from an empty array.
     */
    private long[] accountRoleIds;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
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

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * Sent when a client is created or given a new secret; never read back.
     */
    public String getSecret()
    {
        return secret;
    }

    public void setSecret(String secret)
    {
        this.secret = secret;
    }

    public long getDefaultTokenTtl()
    {
        return defaultTokenTtl;
    }

    public void setDefaultTokenTtl(long defaultTokenTtl)
    {
        this.defaultTokenTtl = defaultTokenTtl;
    }

    public long[] getAccountRoleIds()
    {
        return accountRoleIds;
    }

    public void setAccountRoleIds(long[] accountRoleIds)
    {
        this.accountRoleIds = accountRoleIds;
    }
}
