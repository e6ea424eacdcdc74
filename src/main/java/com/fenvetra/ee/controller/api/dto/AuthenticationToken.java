/*
 * Serializable token payload that names an account, an identity with its PrincipalType, a display
 * name and an expiration value. The fields mirror those of AuthenticationResponse, with identityId
 * and identityType where that class has principalId and principalType. It is plain state with no
 * checks.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class AuthenticationToken implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String accountId;
    private String accountName;
    /**
     * A primitive long, so 0 when never set; nothing in this class compares it against a clock.
     */
    private long expiration;
    private String identityId;
    /**
     * Typed as PrincipalType, the same type AuthenticationResponse uses for its principal.
     */
    private PrincipalType identityType;
    private String name;

    public String getAccountId()
    {
        return accountId;
    }

    public void setAccountId(String accountId)
    {
        this.accountId = accountId;
    }

    public String getAccountName()
    {
        return accountName;
    }

    public void setAccountName(String accountName)
    {
        this.accountName = accountName;
    }

    public long getExpiration()
    {
        return expiration;
    }

    public void setExpiration(long expiration)
    {
        this.expiration = expiration;
    }

    public String getIdentityId()
    {
        return identityId;
    }

    public void setIdentityId(String identityId)
    {
        this.identityId = identityId;
    }

    public PrincipalType getIdentityType()
    {
        return identityType;
    }

    public void setIdentityType(PrincipalType identityType)
    {
        this.identityType = identityType;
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
