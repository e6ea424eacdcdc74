/*
 * Integration test that runs the LDAP connection resource against an in-memory directory server
 * created by LdapTestHelper once per test class and shut down after it. The test logs in as a user
 * of a fresh account and stores a configuration pointing at the server's real listen port, with
 * the helper's bind DN and password. It then expects non-empty user and group listings, a
 * non-empty group list for that account, and that connection, user-query and groups-query
 * validation complete without throwing.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.BaseAuthResourceIntegrationTest;
import com.appdynamics.platform.services.auth.impl.ldap.LdapTestHelper;
import com.appdynamics.platform.services.auth.impl.ldap.paging.PagingControlType;
import com.appdynamics.platform.services.auth.model.LdapGroup;
import com.appdynamics.platform.services.auth.model.LdapUser;
import com.appdynamics.platform.services.common.RequestContext;
import com.appdynamics.platform.services.common.TestPrincipalFactory;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.net.InetAddress;
import java.util.List;
import java.util.UUID;

import org.testng.Assert;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

public class LdapConnectionResourceImplTest extends BaseAuthResourceIntegrationTest {
    /**
     * Stays null if createNewServer throws, because setupClass only prints the exception;
     * teardownClass checks for null before shutting down.
     */
    private InMemoryDirectoryServer server = null;
    private static final int MAX_NUM_RETRIES = 3;

    private static final int LDAP_PORT                      = 9020;
    private static final String LDAP_HOST                   = "localhost";
    private static final InetAddress LDAP_ADDR              = InetAddress.getLoopbackAddress();
    /**
     * Bind credentials placed in the stored configuration; the in-memory server must accept them
     * for the listing and validation calls to succeed.
     */
    private static final String LDAP_BIND_DN                = "uid=testUser,ou=People,dc=corp,dc=appdynamics,dc=com";
    private static final String LDAP_PASSWORD               = "password";

    @Override
    @BeforeClass
    protected void setupClass() {
        // Base setup runs first, before the directory server is created.
        super.setupClass();
        try {
            server = LdapTestHelper.createNewServer();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    @AfterClass
    protected void teardownClass() {
        super.teardownClass();
        if (server != null) {
            // The true argument also closes client connections still open to the in-memory server.
            server.shutDown(true);
        }
    }

    @Test
    public void testResource() throws Exception {
        Model.Account testAccount = setupTestAccount();
        String accountId = testAccount.getObjectReference().getId();

        loginService.login(new RequestContext(
            TestPrincipalFactory.user(testAccount.getObjectReference().getId(), testAccount.getObjectReference().getId())));
        System.out.println("Current context " + loginService.getCurrentContext().getEffectivePrincipal());

        String id = UUID.randomUUID().toString();
        CommonModel.ObjectReference ref = CommonModel.ObjectReference.newBuilder().setId(id)
            .setType(AuthMetadata.LdapConfig_ENTITY_TYPE_ID.getIdString())
            .setAccountId(accountId)
            .build();

        // The port comes from server.getListenPort() rather than a fixed value, so the config
        // follows whatever port the helper bound. Paging uses the virtual list view control with
        // page size 1, so each page holds at most one entry. Nesting resolves groups through the
        // member attribute; referrals are off.
        Model.LdapConfiguration ldapConfiguration = Model.LdapConfiguration.newBuilder()
                                                  .setObjectReference(ref)
                                                  .setHost(LDAP_HOST)
                                                  .setPort(server.getListenPort())
                                                  .setBindDn(LDAP_BIND_DN)
                                                  .setPassword(LDAP_PASSWORD)
                                                  .setConnectionTimeOut(0)
                                                  .setUserQueryBaseDn("ou=People,dc=corp,dc=appdynamics,dc=com")
                                                  .setUserQueryLoginAttr("uid")
                                                  .setSecure(false)
                                                  .setGroupsQueryFilter("objectClass=groupOfNames")
                                                  .setGroupsQueryBaseDn("ou=Groups,dc=corp,dc=appdynamics,dc=com")
                                                  .setGroupsQueryNameAttr("cn")
                                                  .setGroupsQueryUserMembershipAttr("member")
                                                  .setGroupsQueryNestingEnabled(true)
                                                  .setNestedGroupsMemberAttr("member")
                                                  .setEnablePaging(true)
                                                  .setPagingType(PagingControlType.VIRTUAL_LIST_VIEW_CONTROL.name())
                                                  .setPageSize(1)
                                                  .setVersion(10L)
                                                  .setEnableReferrals(false)
                                                  .build();

        // The returned config, not the built one, is passed to the validate calls below.
        Model.LdapConfiguration actual = ldapConfigurationResource.createLdapConfig(ldapConfiguration);

        // No configuration is passed to the listing calls; they run while the test account's user
        // is logged in.
        LdapUser[] users = ldapConnectionResource.getAllUsers();
        Assert.assertNotNull(users);
        Assert.assertTrue(users.length > 0);

        LdapGroup[] groups = ldapConnectionResource.getAllGroups();
        Assert.assertNotNull(groups);
        Assert.assertTrue(groups.length > 0);

        List<LdapGroup> groups2 = ldapConnectionResource.getAllGroupsByAccount(accountId);
        Assert.assertNotNull(groups2);
        Assert.assertTrue(groups2.size() > 0);


        // Each check must complete without throwing for the test to pass; return values are not
        // inspected.
        ldapConnectionResource.validateConnection(actual);
        ldapConnectionResource.validateUserQuery(actual);
        ldapConnectionResource.validateGroupsQuery(actual);
    }
}
