/*
 * Declares LDAP login of a user in a controller account.
 */
package com.appdynamics.controller.mds.auth;

import com.fenvetra.ee.controller.api.dto.LDAPUser;

public interface MdsLdapAuthResource {

    LDAPUser authenticate(long accId, String userId, String password);
}
