package com.appdynamics.ui.controllerWeb.services.admin;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.expectThrows;

import com.appdynamics.ui.api.platform.admin.ldap.TestLdapUiQuery;
import com.fenvetra.ee.controller.api.dto.LDAPConnectionConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.manage.LDAPConnectorBean;

import org.testng.annotations.Test;

/**
 * An LDAP test against a connection without host or port, or without a query, answers the message of
 * its check as a ServerException, as a failed bind does, not as an unchecked exception.
 */
public class LdapAdministrationUiServiceImplTest {

    @Test
    public void ldapTestWithoutPortOrQueryAnswersTheCheck() {
        ServerException noPort = expectThrows(ServerException.class,
                () -> new LDAPConnectorBean().validateConnection(new LDAPConnectionConfig("localhost", 0, false, null, null)));
        ServerException noQuery = expectThrows(ServerException.class,
                () -> new LdapAdministrationUiServiceImpl().testLdapQuery(new TestLdapUiQuery()));
        assertEquals(noPort.getMessage(), "LDAP port 0 is not valid");
        assertEquals(noQuery.getMessage(), "LDAP user query is not specified");
    }
}
