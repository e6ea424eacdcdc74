package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class AuthenticationResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long accountId;
    private String accountName;
    private Object authToken;
    private boolean authenticated;
    private Object expiresIn;
    private long principalId;
    private String principalName;
    private Object principalType;

    public long getAccountId()
    {
        return accountId;
    }

    public void setAccountId(long accountId)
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

    public Object getAuthToken()
    {
        return authToken;
    }

    public void setAuthToken(Object authToken)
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

    public Object getExpiresIn()
    {
        return expiresIn;
    }

    public void setExpiresIn(Object expiresIn)
    {
        this.expiresIn = expiresIn;
    }

    public long getPrincipalId()
    {
        return principalId;
    }

    public void setPrincipalId(long principalId)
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

    public Object getPrincipalType()
    {
        return principalType;
    }

    public void setPrincipalType(Object principalType)
    {
        this.principalType = principalType;
    }
}
