/*
 * Contract with one operation that syncs user groups for all accounts.
 */
package com.appdynamics.platform.services.auth;

public interface LdapSyncResource {
    public void syncUserGroupsForAllAccounts();
}
