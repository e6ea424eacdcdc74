/*
 * Runs LdapConnectionHandler against a real in-memory LDAP server that LdapTestHelper starts once
 * for the whole class and shuts down afterwards. Each test builds its own configuration that
 * points at that server's listen port and binds as testUser. The configurations use virtual list
 * view paging with a page size of 1. The configuration resource is a mock whose validate does
 * nothing, so only the connection, search and bind logic is exercised. The tests cover connecting,
 * looking up users by login ID, looking up groups by name, and authenticating testUser with the
 * bind password.
 */
package com.appdynamics.platform.services.auth.impl.ldap;

import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.mock;

import com.appdynamics.platform.services.auth.LdapConfigurationResource;
import com.appdynamics.platform.services.auth.dto.Model.LdapConfiguration;
import com.appdynamics.platform.services.auth.impl.ldap.paging.PagingControlType;
import com.appdynamics.platform.services.auth.model.LdapGroup;
import com.appdynamics.platform.services.auth.model.LdapUser;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.runner.RunWith;
import org.powermock.modules.junit4.PowerMockRunner;
import org.testng.Assert;
import org.testng.AssertJUnit;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * LdapConnectionHandler test cases
 *
 */
@RunWith(PowerMockRunner.class)
public class LdapConnectionHandlerTest {
  /**
   * The server is shared by every test and must be running before any of them reads its listen
   * port.
   */
  private InMemoryDirectoryServer server = null;

  private static final String LDAP_HOST = "localhost";
  /**
   * The bind DN's uid matches the user name that the search and authenticate tests look up, so the
   * bind account is also the test user.
   */
  private static final String LDAP_BIND_DN = "uid=testUser,ou=People,dc=corp,dc=appdynamics,dc=com";
  private static final String LDAP_PASSWORD = "password";

  @BeforeClass
  public void setUp() {
    try {
      // If server creation throws, the stack trace is printed and server stays null. Each test
      // then fails when it calls getListenPort.
      server = LdapTestHelper.createNewServer();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @AfterClass
  public void tearDown() {
    if (server != null) {
      // Passing true makes the server close any client connections still open when it stops.
      server.shutDown(true);
    }
  }

  @Test
  public void testTestConnection() throws Exception {
    LdapConfigurationResource ldapConfigurationResource = mock(LdapConfigurationResource.class);
    // This minimal configuration has host, port, credentials and paging, but no user or group
    // query settings, since testConnection is only expected to connect and bind. A connection
    // timeout of 0 is passed as is.
    LdapConfiguration ldapConfiguration =
        LdapConfiguration.newBuilder().setObjectReference(LdapTestHelper.createRandomObjectReference())
            .setHost(LDAP_HOST).setPort(server.getListenPort()).setBindDn(LDAP_BIND_DN)
            .setPassword(LDAP_PASSWORD).setConnectionTimeOut(0).setEnablePaging(true)
            .setPagingType(PagingControlType.VIRTUAL_LIST_VIEW_CONTROL.name()).setPageSize(1)
            .setVersion(10L).build();
    // On a Mockito mock, validate would already do nothing. Stubbing it for this exact
    // configuration makes clear that validation cannot reject it.
    doNothing().when(ldapConfigurationResource).validate(ldapConfiguration);
    // The handler takes the mocked resource, and null is passed as its second argument.
    LdapConnectionHandler connectionHandler = new LdapConnectionHandler(ldapConfigurationResource, null);
    // The test passes if no exception is thrown, because testConnection returns nothing to assert
    // on.
    connectionHandler.testConnection(ldapConfiguration);
  }

  @Test
  public void testSearchUsers() throws Exception {
    LdapConfigurationResource ldapConfigurationResource = mock(LdapConfigurationResource.class);
    // Users are looked up under the People branch by their uid login attribute. Groups come from
    // the Groups branch, filtered to groupOfNames, named by cn, and linked to members through
    // member, with nested groups followed through the same attribute. A page size of 1 means any
    // search matching more than one entry has to move through several virtual list view pages.
    LdapConfiguration ldapConfiguration =
        LdapConfiguration.newBuilder().setObjectReference(LdapTestHelper.createRandomObjectReference())
            .setHost(LDAP_HOST).setPort(server.getListenPort()).setBindDn(LDAP_BIND_DN)
            .setPassword(LDAP_PASSWORD).setConnectionTimeOut(0).setUserQueryBaseDn("ou=People,dc=corp,dc=appdynamics,dc=com")
            .setUserQueryLoginAttr("uid").setSecure(false)
            .setGroupsQueryFilter("objectClass=groupOfNames").setGroupsQueryBaseDn("ou=Groups,dc=corp,dc=appdynamics,dc=com")
            .setGroupsQueryNameAttr("cn")
            .setGroupsQueryUserMembershipAttr("member")
            .setGroupsQueryNestingEnabled(true).setNestedGroupsMemberAttr("member")
            .setEnablePaging(true).setPagingType(PagingControlType.VIRTUAL_LIST_VIEW_CONTROL.name()).setPageSize(1)
            .setVersion(10L).build();
    doNothing().when(ldapConfigurationResource).validate(ldapConfiguration);
    LdapConnectionHandler connectionHandler = new LdapConnectionHandler(ldapConfigurationResource, null);
    String userName = "testUser";
    Collection<String> userIds = new ArrayList<String>();
    userIds.add(userName);
    // The result map is keyed by the requested login ID, so get(userName) finds testUser's entry
    // only if the uid lookup matched it.
    Map<String, LdapUser> results = connectionHandler.searchUsers(ldapConfiguration, userIds);
    AssertJUnit.assertNotNull(results);
    Assert.assertEquals(results.get(userName).getName(), userName);
  }

  @Test
  public void testSearchGroups() throws Exception {
    LdapConfigurationResource ldapConfigurationResource = mock(LdapConfigurationResource.class);
    LdapConfiguration ldapConfiguration =
        LdapConfiguration.newBuilder().setObjectReference(LdapTestHelper.createRandomObjectReference())
            .setHost(LDAP_HOST).setPort(server.getListenPort()).setBindDn(LDAP_BIND_DN)
            .setPassword(LDAP_PASSWORD).setConnectionTimeOut(0).setUserQueryBaseDn("ou=People,dc=corp,dc=appdynamics,dc=com")
            .setUserQueryLoginAttr("uid").setSecure(false)
            .setGroupsQueryFilter("objectClass=groupOfNames").setGroupsQueryBaseDn("ou=Groups,dc=corp,dc=appdynamics,dc=com")
            .setGroupsQueryNameAttr("cn")
            .setGroupsQueryUserMembershipAttr("member")
            .setGroupsQueryNestingEnabled(true).setNestedGroupsMemberAttr("member")
            .setEnablePaging(true).setPagingType(PagingControlType.VIRTUAL_LIST_VIEW_CONTROL.name()).setPageSize(1)
            .setVersion(10L).build();
    doNothing().when(ldapConfigurationResource).validate(ldapConfiguration);
    LdapConnectionHandler connectionHandler = new LdapConnectionHandler(ldapConfigurationResource, null);
    // Exactly one group is expected for this name in the directory that LdapTestHelper loads. Even
    // a one-entry search still goes through the paging path with a page size of 1.
    List<LdapGroup> groups = connectionHandler.searchGroups(ldapConfiguration, "AppDynamics-AppB-ReadOnly");
    Assert.assertEquals(1, groups.size());

  }

  @Test
  public void testAuthenticate() throws Exception {
    LdapConfigurationResource ldapConfigurationResource = mock(LdapConfigurationResource.class);
    LdapConfiguration ldapConfiguration =
        LdapConfiguration.newBuilder().setObjectReference(LdapTestHelper.createRandomObjectReference())
            .setHost(LDAP_HOST).setPort(server.getListenPort()).setBindDn(LDAP_BIND_DN)
            .setPassword(LDAP_PASSWORD).setConnectionTimeOut(0).setUserQueryBaseDn("ou=People,dc=corp,dc=appdynamics,dc=com")
            .setUserQueryLoginAttr("uid").setSecure(false)
            .setGroupsQueryFilter("objectClass=groupOfNames").setGroupsQueryBaseDn("ou=Groups,dc=corp,dc=appdynamics,dc=com")
            .setGroupsQueryNameAttr("cn")
            .setGroupsQueryUserMembershipAttr("member")
            .setGroupsQueryNestingEnabled(true).setNestedGroupsMemberAttr("member")
            .setEnablePaging(true).setPagingType(PagingControlType.VIRTUAL_LIST_VIEW_CONTROL.name()).setPageSize(1)
            .setVersion(10L).build();
    String userName = "testUser";
    doNothing().when(ldapConfigurationResource).validate(ldapConfiguration);
    LdapConnectionHandler connectionHandler = new LdapConnectionHandler(ldapConfigurationResource, null);
    // The bind password is reused as the user password because the bind DN is testUser's own
    // entry. A non-null LdapUser with the same name shows that the lookup and the bind both
    // succeeded.
    LdapUser user = connectionHandler.authenticate(ldapConfiguration, userName, ldapConfiguration.getPassword());
    AssertJUnit.assertNotNull(user);
    Assert.assertEquals(user.getName(), userName);
  }
}
