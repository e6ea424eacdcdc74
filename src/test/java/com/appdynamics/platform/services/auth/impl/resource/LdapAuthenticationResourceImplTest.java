/*
 * Tests the LDAP authentication resource against an in-memory directory server that is started
 * once for the class and shut down after the base class teardown. Blank inputs must yield no user.
 * A full account, user and LDAP configuration setup must let a real bind succeed. Group lookup
 * must hand the group names to the rbacAdmin mock in one call. The tests share the resources,
 * loginService and mock from the base class, and the non-empty test swaps the login context before
 * restoring it at the end.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.BaseAuthResourceIntegrationTest;
import com.appdynamics.platform.services.auth.impl.ldap.LdapTestHelper;
import com.appdynamics.platform.services.auth.impl.ldap.paging.PagingControlType;
import com.appdynamics.platform.services.common.RequestContext;
import com.appdynamics.platform.services.common.TestPrincipalFactory;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.rbac.RbacAdmin;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.mockito.Mockito;
import org.testng.Assert;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * Unit test for {@link LdapAuthenticationResourceImpl}
 */
public class LdapAuthenticationResourceImplTest extends BaseAuthResourceIntegrationTest  {
    //LDAP Directory Server
    private InMemoryDirectoryServer server = null;

    private static final String LDAP_HOST = "localhost";
    private static final String LDAP_BIND_DN = "uid=testUser,ou=People,dc=corp,dc=sample,dc=example";
    private static final String LDAP_PASSWORD = "password";

    @Override
    @BeforeClass
    protected void setupClass() {
        // The base class setup runs first so its resources are ready before the directory server
        // starts.
        super.setupClass();
        try {
            // If creation throws, server stays null and any test reading its port will fail.
            server =  LdapTestHelper.createNewServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    @AfterClass
    protected void teardownClass() {
        // The base class teardown runs before the directory server is stopped.
        super.teardownClass();

        // This guard covers a server that was never created because creation threw during setup.
        if (server != null) {
            server.shutDown(true);
        }
    }

    @Test
    public void testAuthenticateEmptyValues() throws Exception {
        // Each call blanks exactly one of account, user name and password, and each must return
        // null.
        Model.User user = ldapAuthenticationResource.authenticate("", "user", "password");
        Assert.assertNull(user);
        user = ldapAuthenticationResource.authenticate("account", "", "password");
        Assert.assertNull(user);
        user = ldapAuthenticationResource.authenticate("account", "user", "");
        Assert.assertNull(user);
    }

    @Test
    public void testAuthenticateNonEmpty (){
        // The current context is saved here because the test logs out and in as another principal,
        // and it is restored at the end.
        RequestContext originalContext = loginService.getCurrentContext();
        Model.Account testAccount = createRandomLdapAccount();
        Model.Account actualAccount = accountResource.createAccount(testAccount);
        //create a user: testUser
        Model.User testUser = createRandomUser(actualAccount.getObjectReference().getId(), Model.SecurityProviderType.LDAP);
        // The name and password match the uid and password in the bind DN used by the
        // configuration below, so the same directory entry serves both binding and login.
        testUser = Model.User.newBuilder(testUser).setName("testUser").setPassword("password").build();
        //Log in as a user of the test account before creating the user
        loginService.logout();
        loginService.login(new RequestContext(TestPrincipalFactory.user(testAccount.getObjectReference().getId(), testAccount.getObjectReference().getId())));
        userResource.createUser(testUser);
        //Create an LdapConfiguration
        CommonModel.ObjectReference ldapObjRef = LdapTestHelper.createRandomObjectReference(actualAccount.getObjectReference().getId());

        // The port is read from the running in-memory server, so this test depends on setup having
        // created it. Paging uses the virtual list view control with a page size of 1.
        Model.LdapConfiguration ldapConfiguration =
                Model.LdapConfiguration.newBuilder()
                        .setObjectReference(ldapObjRef)
                        .setHost("localhost")
                        .setPort(server.getListenPort())
                        .setBindDn("uid=testUser,ou=People,dc=corp,dc=sample,dc=example")
                        .setPassword("password")
                        .setConnectionTimeOut(0)
                        .setUserQueryBaseDn("ou=People,dc=corp,dc=sample,dc=example")
                        .setUserQueryLoginAttr("uid")
                        .setSecure(false)
                        .setGroupsQueryFilter("objectClass=groupOfNames")
                        .setGroupsQueryBaseDn("ou=Groups,dc=corp,dc=sample,dc=example")
                        .setGroupsQueryNameAttr("cn")
                        .setGroupsQueryUserMembershipAttr("member")
                        .setGroupsQueryNestingEnabled(true)
                        .setNestedGroupsMemberAttr("member")
                        .setEnablePaging(true)
                        .setPagingType(PagingControlType.VIRTUAL_LIST_VIEW_CONTROL.name())
                        .setPageSize(1)
                        .setVersion(10L)
                        .build();
        // The configuration must be stored for the account before authenticate can find the
        // directory settings for it.
        Model.LdapConfiguration actual = ldapConfigurationResource.createLdapConfig(ldapConfiguration);
        Assert.assertNotNull(actual);
        // The user is looked up by the account name, not the id, with the same credentials stored
        // on the user.
        Model.User user = ldapAuthenticationResource.authenticate(actualAccount.getName(), testUser.getName(), testUser.getPassword());
        Assert.assertNotNull(user);
        // Logging back in with the saved context keeps later tests from running as the test
        // account's user.
        loginService.login(originalContext);
    }

    @Test
    public void testGetGroups() throws Exception{

        String[] groupDNs = new String[2];
        groupDNs[0]="groupdn1";
        groupDNs[1]="groupdn2";
        String accountId = UUID.randomUUID().toString();
        // The cast exposes getGroups on the implementation class.
        LdapAuthenticationResourceImpl ldapAuthenticationResourceImpl = (LdapAuthenticationResourceImpl)ldapAuthenticationResource;

        List<Model.NameAndSecurityProviderReference> nameAndSecurityProviderReferences = new ArrayList<>();
        for (String groupDN: groupDNs) {
            // Expected references are built in groupDNs order with the same account id, because
            // verify compares the whole list by equality.
            Model.NameAndSecurityProviderReference nameAndSecurityProviderReference = Model.NameAndSecurityProviderReference.newBuilder()
                    .setName(groupDN)
                    .setAccountId(accountId)
                    .setSecurityProviderType(Model.SecurityProviderType.valueOf(2)).build();
            nameAndSecurityProviderReferences.add(nameAndSecurityProviderReference);
        }

        ldapAuthenticationResourceImpl.getGroups(groupDNs, accountId);
        // The test passes only if getGroups makes exactly one call with a list equal to the
        // expected one.
        Mockito.verify(rbacAdmin, Mockito.times(1)).getUserGroupsByName(nameAndSecurityProviderReferences);
    }

}
