/*
 * Authenticates a user of a named account against LDAP and reports whether LDAP is enabled for
 * that account.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.dto.User;

public interface ILDAPAuthentication
{
    User authenticate(String accountName, String userId, String password);

    boolean isLDAPEnabled(String accountName);
}
