/*
 * Sends each query to the LDAP connector from the service locator. User searches ask for one page
 * from offset 0, sized by the query's maximum. Group searches fetch every group the connector
 * returns. A test query runs the same user search against the configuration it carries.
 */
package com.appdynamics.ui.controllerWeb.services.admin;

import com.appdynamics.ui.api.platform.admin.ldap.LdapAdministrationUiService;
import com.appdynamics.ui.api.platform.admin.ldap.LdapGroupUiQuery;
import com.appdynamics.ui.api.platform.admin.ldap.LdapUserUiQuery;
import com.appdynamics.ui.api.platform.admin.ldap.TestLdapUiQuery;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.LDAPExceptionType;
import com.fenvetra.ee.controller.api.dto.LdapGroupResult;
import com.fenvetra.ee.controller.api.dto.LdapUserResult;
import com.fenvetra.ee.controller.api.exceptions.LDAPAccessException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Looks users and groups up in the account's LDAP directory, through the LDAP connector: the
 * directory of the saved configuration, or of the configuration under test.
 */
public class LdapAdministrationUiServiceImpl extends AUiService implements LdapAdministrationUiService {

    @Override
    public LdapUserResult getLdapUsers(LdapUserUiQuery query) throws ServerException {
        // Only the first page is asked for, starting at 0 with getMaxResults() as its size, and
        // the user name is the only search term given.
        return getUIServiceLocator().getLDAPConnector().getPagedUsers(0, query.getMaxResults(), null, query.getUserName(), null);
    }

    @Override
    public LdapGroupResult getLdapGroups(LdapGroupUiQuery query) throws ServerException {
        // The connector is called with no arguments, and all groups it returns are wrapped in a
        // new LdapGroupResult with only its groups set.
        LdapGroupResult result = new LdapGroupResult();
        result.setGroups(getUIServiceLocator().getLDAPConnector().getAllGroups());
        return result;
    }

    @Override
    public LdapUserResult testLdapQuery(TestLdapUiQuery query) throws ServerException {
        LdapUserUiQuery userQuery = query.getQuery();
        // A test without a user query fails at once with INVALID_SEARCH_CONFIG, before any
        // directory call is made.
        if (userQuery == null) {
            throw new LDAPAccessException("LDAP user query is not specified", LDAPExceptionType.INVALID_SEARCH_CONFIG);
        }
        // This is the same first-page search as getLdapUsers, except that it uses the query's test
        // configuration instead of the connector's own.
        return getUIServiceLocator().getLDAPConnector().getPagedUsersWithConfiguration(0, userQuery.getMaxResults(), null,
                userQuery.getUserName(), null, query.getTestConfiguration());
    }
}
