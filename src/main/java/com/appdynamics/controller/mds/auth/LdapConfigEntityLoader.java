/*
 * Declares reads of controller LDAP configurations by controller id, their MDS account ids, and
 * the ids of all of them.
 */
package com.appdynamics.controller.mds.auth;

import java.util.Collection;
import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;

public interface LdapConfigEntityLoader {

    LDAPConfiguration getById(long controllerId);

    String getMdsAccountIdForEntity(long controllerId);

    Collection<Long> getAllIds();
}
