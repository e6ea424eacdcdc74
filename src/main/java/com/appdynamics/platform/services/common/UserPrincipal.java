/*
 * Principal whose type is always USER; the three-argument constructor passes a null account name
 * to BasePrincipal, and both constructors add nothing beyond it.
 */
package com.appdynamics.platform.services.common;

public class UserPrincipal extends BasePrincipal
{

    public UserPrincipal(String id, String accountId, String name)
    {
        super(id, accountId, name, null);
    }

    public UserPrincipal(String id, String accountId, String name, String accountName)
    {
        super(id, accountId, name, accountName);
    }

    /**
     * All subtypes must define the principal type.
     */
    @Override
    public PrincipalType getType()
    {
        return PrincipalType.USER;
    }
}
