/*
 * Integration tests for the LDAP sync resource, run against an in-memory directory server that
 * lives for the whole class. setupClass starts the server, keeps the inherited ldapSyncResource as
 * its implementation type and saves the login context, which teardownClass restores after shutting
 * the server down. Before each test the session is reset to root and a fresh Mockito spy wraps the
 * implementation, so stubs made in one test do not carry into the next. Most tests create an
 * account, log in as it, point an LDAP configuration at the in-memory server, stub rbacAdmin, then
 * run a sync step and check the stored state or the recorded calls.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import static org.mockito.Matchers.any;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.powermock.api.mockito.PowerMockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNotNull;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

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
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.rbac.RbacMetadata;
import com.appdynamics.platform.services.rbac.dto.Model.UserGroup;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class LdapSyncResourceImplTest extends BaseAuthResourceIntegrationTest {
	/**
	 * Stays null if server creation throws in setupClass, which is why teardownClass checks it
	 * before shutting down.
	 */
	private InMemoryDirectoryServer server = null;

	private static final String LDAP_HOST = "localhost";

	private static final String LDAP_BIND_DN = "uid=testUser,ou=People,dc=corp,dc=appdynamics,dc=com";

	private static final String LDAP_PASSWORD = "password";

	private LdapSyncResourceImpl ldapSyncResourceImpl;

	/**
	 * Replaced in every setupMethod; doNothing stubs apply only to this spy, never to
	 * ldapSyncResourceImpl itself.
	 */
	private LdapSyncResourceImpl spyLdapSyncResource;

	/**
	 * Captured before any test switches users, so teardownClass can put the shared login service
	 * back as it found it.
	 */
	private RequestContext originalContext;

	@Override
	@BeforeClass
	protected void setupClass() {
		super.setupClass();
		// A failure to start the server is printed and swallowed, so the class still runs and
		// server is left null.
		try {
			this.server = LdapTestHelper.createNewServer();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// The cast lets tests call and spy methods on the implementation type rather than through
		// the inherited field's declared type.
		this.ldapSyncResourceImpl = (LdapSyncResourceImpl)ldapSyncResource;

		this.originalContext = loginService.getCurrentContext();
	}

	@Override
	@AfterClass
	protected void teardownClass() {
		super.teardownClass();
		if (this.server != null) {
			// The true argument asks the in-memory server to close its existing client connections
			// as well as its listener.
			this.server.shutDown(true);
		}
		loginService.login(originalContext);
	}

    /**
     * Runs before every test: logging out first clears whatever account context the previous test
     * logged into.
     */
    @BeforeMethod
    protected void setupMethod() {
        loginService.logout();
        loginService.loginAsRoot();
		// A spy runs real code for unstubbed methods while recording calls, so verify can count
		// calls the object makes on itself.
		this.spyLdapSyncResource = spy(ldapSyncResourceImpl);
	}

	// Test sync for all LDAP accounts
	@Test
	public void testSyncUserGroupsForAllAccounts() throws Exception {
        Model.Account testAccount = createRandomLdapAccount();
        accountResource.createAccount(testAccount);

		// The doNothing().when(spy) form is used because these methods are void, and it also
		// avoids running the real method while stubbing.
		doNothing().when(this.spyLdapSyncResource).syncNestedGroupsCache(any(String.class));
		doNothing().when(this.spyLdapSyncResource).syncGroups(any(String.class),any(String.class));
		doNothing().when(this.spyLdapSyncResource).syncUsers(any(String.class),any(String.class));

		// Counted after creating testAccount, so the expected number of per-account syncs is at
		// least one.
		long ldapCount = accountResource.getAllAccounts().stream().filter(a -> a.getSecurityProviderType().equals(Model.SecurityProviderType.LDAP)).count();

		this.spyLdapSyncResource.syncUserGroupsForAllAccounts();
		// Passes only if syncUserGroupsForAllAccounts reaches syncUserGroupsForAccount once per
		// LDAP account through the spy, with the group, user and nested-cache steps stubbed to do
		// nothing.
		verify(this.spyLdapSyncResource, times((int) ldapCount)).syncUserGroupsForAccount(any(Model.Account.class));
	}

	// Test Sync Users
	@Test
	public void testSyncUsers() throws Exception {

	    // create test account
        Model.Account testAccount = createRandomLdapAccount();
        Model.Account actualAccount = accountResource.createAccount(testAccount);

        // login in account context
        String accountId = actualAccount.getObjectReference().getId();
        this.loginService.logout();
        // Later resource calls, such as createUser and createLdapConfig, run in the new account's
        // context.
        this.loginService.login(new RequestContext(TestPrincipalFactory.user(accountId, accountId)));

        // create test user 'testUser' (exists in LDAP server)
		Model.User testUser = createRandomUser(actualAccount.getObjectReference().getId(), Model.SecurityProviderType.LDAP);
		testUser = Model.User.newBuilder(testUser).setName("testUser").setPassword("password").build();
		Model.User actualUser = userResource.createUser(testUser);

		// create user not existing in LDAP
		Model.User testUser2 = createRandomUser(actualAccount.getObjectReference().getId(), Model.SecurityProviderType.LDAP);
		testUser2 = Model.User.newBuilder(testUser2).setName("NotExistinginLDAP").setPassword("password").build();
		// This user has no LDAP entry, so the sync is expected to remove it.
		Model.User actualUser2 = userResource.createUser(testUser2);

		// setup ldap configuration
		String id = UUID.randomUUID().toString();
		CommonModel.ObjectReference ref = CommonModel.ObjectReference.newBuilder()
                .setId(id)
                .setType(AuthMetadata.LdapConfig_ENTITY_TYPE_ID.getIdString())
                .setAccountId(accountId)
                .build();

		// Virtual list view paging with a page size of 1 makes every LDAP search come back one
		// entry per page, so the paging path is exercised even with few entries; nested groups are
		// followed through the member attribute.
		Model.LdapConfiguration ldapConfiguration = Model.LdapConfiguration.newBuilder()
                .setObjectReference(ref)
                .setHost(LDAP_HOST).setPort(this.server.getListenPort())
                .setBindDn(LDAP_BIND_DN).setPassword(LDAP_PASSWORD).setConnectionTimeOut(0)
                .setUserQueryBaseDn("ou=People,dc=corp,dc=appdynamics,dc=com").setUserQueryLoginAttr("uid").setSecure(false)
                .setGroupsQueryFilter("objectClass=groupOfNames").setGroupsQueryBaseDn("ou=Groups,dc=corp,dc=appdynamics,dc=com")
                .setGroupsQueryNameAttr("cn").setGroupsQueryUserMembershipAttr("member")
                .setGroupsQueryNestingEnabled(true).setNestedGroupsMemberAttr("member")
                .setEnablePaging(true).setPagingType(PagingControlType.VIRTUAL_LIST_VIEW_CONTROL.name())
                .setPageSize(1).setVersion(10L).setEnableReferrals(false).build();
		ldapConfigurationResource.createLdapConfig(ldapConfiguration);

		// Fetching users and groups through the new configuration confirms the connection works
		// before the sync is run.
		LdapUser[] users = ldapConnectionResource.getAllUsers();
		assertNotNull(users);
		assertTrue(users.length > 0);

		LdapGroup[] groups = ldapConnectionResource.getAllGroups();
		assertNotNull(groups);
		assertTrue(groups.length > 0);

		LdapGroup sampleGroup = groups[0];

		// set up user group in account context
        CommonModel.ObjectReference userGroupRef = CommonModel.ObjectReference.newBuilder()
                .setId(UUID.randomUUID().toString())
                .setType(RbacMetadata.USER_GROUP_ENTITY_TYPE_ID.getIdString())
                .setAccountId(testAccount.getObjectReference().getId())
                .build();

		// Its provider name is the first LDAP group's unique name, so the sync can match this
		// stored group to a real directory group.
		UserGroup userGroup = UserGroup.newBuilder()
                .setObjectReference(userGroupRef)
                .setActive(true)
                .setName("testUserGroup" + testAccount.getName())
                .setSecurityProviderType(Model.SecurityProviderType.LDAP)
                .setVersion(1)
                .setProviderName(sampleGroup.getProviderUniqueName())
                .build();

		List<UserGroup> userGroups = new ArrayList<>();
		userGroups.add(userGroup);
		// Makes the stubbed RBAC layer report testUser as a member of that group.
		when(rbacAdmin.listUserGroupsByUser(actualUser.getObjectReference())).thenReturn(userGroups);
		// Membership removals are swallowed so the sync can run without a real RBAC store.
		doNothing().when(rbacAdmin).deleteUserFromUserGroup(any(UuidEntityId.class),any(UuidEntityId.class),any(UuidEntityId.class));
		// Any lookup of groups by name finds none.
		when(rbacAdmin.getUserGroupsByName(any(List.class))).thenReturn(new ArrayList<UserGroup>());

		// Groups and the nested-group cache are stubbed out for this account, so only the user
		// part of syncUserGroupsForAccount runs for real.
		doNothing().when(this.spyLdapSyncResource).syncNestedGroupsCache(testAccount.getObjectReference().getId());
		doNothing().when(this.spyLdapSyncResource).syncGroups(testAccount.getObjectReference().getId(), testAccount.getName());

		// run sync account
		this.spyLdapSyncResource.syncUserGroupsForAccount(testAccount);

        // verify that user does not exist
		Model.User getUser2 = userResource.getUser(actualUser2.getObjectReference());
		// The user missing from LDAP must no longer be retrievable once the sync finishes.
		assertNull(getUser2);
	}

	// Test Sync Groups
	@Test
	public void testSyncGroups() throws Exception {

	    // create and login new account
        Model.Account testAccount = createRandomLdapAccount();
        Model.Account actualAccount = accountResource.createAccount(testAccount);
        String accountId = actualAccount.getObjectReference().getId();

        this.loginService.getCurrentContext();
        // Switching to the new account so the LDAP configuration is created in that account.
        this.loginService.logout();
        this.loginService.login(new RequestContext(TestPrincipalFactory.user(accountId, accountId)));
        System.out.println("Current context " + loginService.getCurrentContext().getEffectivePrincipal());


        // create ldap configuration
        String id = UUID.randomUUID().toString();

        CommonModel.ObjectReference ref = CommonModel.ObjectReference.newBuilder()
                .setId(id)
                .setType(AuthMetadata.LdapConfig_ENTITY_TYPE_ID.getIdString())
                .setAccountId(accountId)
                .build();

		Model.LdapConfiguration ldapConfiguration = Model.LdapConfiguration.newBuilder()
                .setObjectReference(ref)
                .setHost(LDAP_HOST).setPort(this.server.getListenPort())
                .setBindDn(LDAP_BIND_DN).setPassword(LDAP_PASSWORD).setConnectionTimeOut(0)
                .setUserQueryBaseDn("ou=People,dc=corp,dc=appdynamics,dc=com").setUserQueryLoginAttr("uid").setSecure(false)
                .setGroupsQueryFilter("objectClass=groupOfNames").setGroupsQueryBaseDn("ou=Groups,dc=corp,dc=appdynamics,dc=com")
                .setGroupsQueryNameAttr("cn").setGroupsQueryUserMembershipAttr("member")
                .setGroupsQueryNestingEnabled(true).setNestedGroupsMemberAttr("member")
                .setEnablePaging(true).setPagingType(PagingControlType.VIRTUAL_LIST_VIEW_CONTROL.name())
                .setPageSize(1).setVersion(10L).setEnableReferrals(false).build();
		ldapConfigurationResource.createLdapConfig(ldapConfiguration);
		LdapUser[] users = ldapConnectionResource.getAllUsers();

		assertNotNull(users);
		assertTrue(users.length > 0);

		LdapGroup[] groups = ldapConnectionResource.getAllGroups();
		assertNotNull(groups);
		assertTrue(groups.length > 0);

		LdapGroup sampleGroup = groups[0];
		// set up user groups in account context
        CommonModel.ObjectReference userGroupRef = CommonModel.ObjectReference.newBuilder()
                                                                              .setId(java.util.UUID.randomUUID().toString())
                                                                              .setType(RbacMetadata.USER_GROUP_ENTITY_TYPE_ID.getIdString())
                                                                              .setAccountId(testAccount.getObjectReference().getId())
                                                                              .build();

		// Maps to the first real LDAP group, so the sync should keep it.
		UserGroup userGroup = UserGroup.newBuilder()
                                       .setObjectReference(userGroupRef)
                                       .setActive(true)
                                       .setName("testUserGroup" + testAccount.getName())
                                       .setSecurityProviderType(Model.SecurityProviderType.LDAP)
                                       .setVersion(1)
                                       .setProviderName(sampleGroup.getProviderUniqueName())
                                       .build();

        CommonModel.ObjectReference userGroupRef2 = CommonModel.ObjectReference.newBuilder()
                                                                              .setId(java.util.UUID.randomUUID().toString())
                                                                              .setType(RbacMetadata.USER_GROUP_ENTITY_TYPE_ID.getIdString())
                                                                              .setAccountId(testAccount.getObjectReference().getId())
                                                                              .build();
		// Its provider name matches no directory entry, so the sync should treat it as stale.
		UserGroup userGroup2 = UserGroup.newBuilder()
                                        .setObjectReference(userGroupRef2)
                                        .setActive(true)
                                        .setName("testUserGroup2" + testAccount.getName())
                                        .setSecurityProviderType(Model.SecurityProviderType.LDAP)
                                        .setVersion(1)
                                        .setProviderName("testUserGroup2" + testAccount.getName())
                                        .build();

		List<UserGroup> userGroups = new ArrayList<>();
		userGroups.add(userGroup);
		userGroups.add(userGroup2);

		// The stub is keyed by account name, matching the name passed to syncGroups below.
		when(rbacAdmin.getAllUserGroupsForAccount(testAccount.getName())).thenReturn(userGroups);

		// Expected deletion list: only the stale group's id, not the one backed by LDAP.
		List<String> userGroupIds = new ArrayList<>();
		userGroupIds.add(userGroup2.getObjectReference().getId());

		// Root login is needed before calling syncGroups directly on the real implementation
		// rather than the spy.
		this.loginService.loginAsRoot();
 		this.ldapSyncResourceImpl.syncGroups(testAccount.getObjectReference().getId(), testAccount.getName());

		// Checks exactly one deleteUserGroups call whose list equals userGroupIds by content,
		// scoped to the test account's id.
		verify(this.rbacAdmin, times(1)).deleteUserGroups(userGroupIds, testAccount.getObjectReference().getId());
	}

	// Test Ldapuser IDS
	@Test
	public void testGetLdapUserIds() throws Exception
    {
		// create test account
        Model.Account testAccount = createRandomLdapAccount();
        Model.Account actualAccount = accountResource.createAccount(testAccount);

		// login in account context
        loginService.logout();
        // Users created next belong to this account's context.
        this.loginService.login(new RequestContext(TestPrincipalFactory.user(testAccount.getObjectReference().getId(), testAccount.getObjectReference().getId())));

		// create user with security provider type LDAP
		Model.User testUser = createRandomUser(actualAccount.getObjectReference().getId(), Model.SecurityProviderType.LDAP);
		testUser = Model.User.newBuilder(testUser).setName("testUser").setPassword("password").build();
		Model.User actualUser = userResource.createUser(testUser);

		// create user with security provider type INTERNAL
        Model.User testUser2 = createRandomUser(actualAccount.getObjectReference().getId(), Model.SecurityProviderType.INTERNAL);
        testUser2 = Model.User.newBuilder(testUser2).setName("testUser2").setPassword("password").build();
        // An INTERNAL user in the same account should be left out of the LDAP id map.
        userResource.createUser(testUser2);

		// get users for account
		this.loginService.logout();
		// Listing users by account name is done as root, after leaving the account context.
		this.loginService.loginAsRoot();
		List<Model.User> usersForAccount = userResource.getAllUsers(testAccount.getName());
		// Given both users, the result should hold only the LDAP-backed one, keyed by user name
		// with the stored object id as value.
		Map<String, String> ldapUserMap = ldapSyncResourceImpl.getLdapUserIds(actualAccount.getObjectReference().getId(), usersForAccount);

		// assert the contents of the returned result set
		assertEquals(ldapUserMap.size(), 1);
		assertNotNull(ldapUserMap.get(testUser.getName()));
		// For example, a stored LDAP user named testUser maps to its own object id, not its LDAP
		// DN.
		assertEquals(ldapUserMap.get(actualUser.getName()), actualUser.getObjectReference().getId());
	}
}
