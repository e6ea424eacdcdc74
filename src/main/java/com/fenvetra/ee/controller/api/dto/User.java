/*
 * A user account within a scope: display name, email, plain and hashed passwords, a provider
 * unique name, Role objects, account role ids and the security provider type, with plain accessors
 * and no logic.
 */
package com.fenvetra.ee.controller.api.dto;

public class User extends AScopedConfigObject
{
    private static final long serialVersionUID = 1L;

    /**
     * Ids of account roles, held alongside the Role objects in roles; nothing in this class keeps
     * the two in step.
     */
    private long[] accountRoleIds;
    private String displayName;
    private String email;
    /**
     * Both the hashed and the plain password are held, and neither accessor derives one from the
     * other, so each must be set on its own.
     */
    private String hashedPassword;
    private String password;
    private String providerUniqueName;
    private Role[] roles;
    private SecurityProviderType securityProviderType;

    public long[] getAccountRoleIds()
    {
        return accountRoleIds;
    }

    public void setAccountRoleIds(long[] accountRoleIds)
    {
        this.accountRoleIds = accountRoleIds;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getHashedPassword()
    {
        return hashedPassword;
    }

    public void setHashedPassword(String hashedPassword)
    {
        this.hashedPassword = hashedPassword;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getProviderUniqueName()
    {
        return providerUniqueName;
    }

    public void setProviderUniqueName(String providerUniqueName)
    {
        this.providerUniqueName = providerUniqueName;
    }

    public Role[] getRoles()
    {
        return roles;
    }

    public void setRoles(Role[] roles)
    {
        this.roles = roles;
    }

    public SecurityProviderType getSecurityProviderType()
    {
        return securityProviderType;
    }

    public void setSecurityProviderType(SecurityProviderType securityProviderType)
    {
        this.securityProviderType = securityProviderType;
    }
}
