/*
 * Serializable holder for the outcome of an authentication call: the account, the principal and
 * its type, a token string, a success flag and an expiry value. It has no logic of its own, and
 * every field is read and written only through its getter and setter. A response built without
 * calling a setter keeps the Java defaults: null for the strings and the type, false and 0 for the
 * primitives.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class AuthenticationResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String accountId;
    private String accountName;
    private String authToken;
    /**
     * A primitive boolean, so a response whose setter was never called reads as not authenticated
     * rather than as unknown.
     */
    private boolean authenticated;
    /**
     * The unit is not fixed in this class; an unset response carries 0.
     */
    private long expiresIn;
    private String principalId;
    private String principalName;
    /**
     * The same PrincipalType that AuthenticationToken uses for its identityType field.
     */
    private PrincipalType principalType;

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

    public String getAuthToken()
    {
        return authToken;
    }

    public void setAuthToken(String authToken)
    {
        this.authToken = authToken;
    }

    public boolean isAuthenticated()
    {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated)
    {
        this.authenticated = authenticated;
    }

    public long getExpiresIn()
    {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn)
    {
        this.expiresIn = expiresIn;
    }

    public String getPrincipalId()
    {
        return principalId;
    }

    public void setPrincipalId(String principalId)
    {
        this.principalId = principalId;
    }

    public String getPrincipalName()
    {
        return principalName;
    }

    public void setPrincipalName(String principalName)
    {
        this.principalName = principalName;
    }

    public PrincipalType getPrincipalType()
    {
        return principalType;
    }

    public void setPrincipalType(PrincipalType principalType)
    {
        this.principalType = principalType;
    }
}
