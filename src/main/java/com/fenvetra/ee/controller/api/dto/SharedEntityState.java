/*
 * Holds an entity's sharing state: a security token and a revoked flag. The flag is false until
 * set, and the token is stored as given.
 */
package com.fenvetra.ee.controller.api.dto;

public class SharedEntityState extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private String securityToken;
    private boolean sharingRevoked;

    public String getSecurityToken()
    {
        return securityToken;
    }

    public void setSecurityToken(String securityToken)
    {
        this.securityToken = securityToken;
    }

    public boolean isSharingRevoked()
    {
        return sharingRevoked;
    }

    public void setSharingRevoked(boolean sharingRevoked)
    {
        this.sharingRevoked = sharingRevoked;
    }
}
