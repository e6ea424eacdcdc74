/*
 * Bundles a principal name and type, a secret, and a flag asking for an auth token into one
 * serializable request. The four-argument constructor takes name, secret, type and flag in that
 * order and sets each through its setter. The no-argument form leaves the strings and the type
 * null and the flag false.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class AuthenticationRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private boolean authTokenRequired;
    private String principalName;
    private PrincipalType principalType;
    /**
     * A plain, non-transient String, so Java serialization writes it out with the other fields.
     */
    private String secret;

    public AuthenticationRequest()
    {
    }

    public AuthenticationRequest(String principalName, String secret, PrincipalType principalType, boolean authTokenRequired)
    {
        setPrincipalName(principalName);
        setSecret(secret);
        setPrincipalType(principalType);
        setAuthTokenRequired(authTokenRequired);
    }

    public boolean isAuthTokenRequired()
    {
        return authTokenRequired;
    }

    public void setAuthTokenRequired(boolean authTokenRequired)
    {
        this.authTokenRequired = authTokenRequired;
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

    public String getSecret()
    {
        return secret;
    }

    public void setSecret(String secret)
    {
        this.secret = secret;
    }
}
