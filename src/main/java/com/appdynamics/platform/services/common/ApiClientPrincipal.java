/*
 * Principal whose type is always API_CLIENT; the three-argument constructor leaves the account
 * name null, and BasePrincipal rejects a null id, account id or name.
 */
package com.appdynamics.platform.services.common;

public class ApiClientPrincipal extends BasePrincipal {

    public ApiClientPrincipal(String id, String accountId, String name) {
        super(id, accountId, name, null);
    }

    public ApiClientPrincipal(String id, String accountId, String name, String accountName) {
        super(id, accountId, name, accountName);
    }

    @Override
    public PrincipalType getType() {
        return PrincipalType.API_CLIENT;
    }
}
