/*
 * Exercises the LDAP connection handler and the nested-group graph. setUp runs once and mocks the
 * configuration resource. In the default in-memory mode it also starts an embedded UnboundID
 * directory loaded from LDIF files and builds a configuration that points at that server's port.
 * The connectivity, search and nested-group tests all share that server and configuration. The
 * group-graph tests need no server: each builds LdapNestedGroup objects by hand, links them by
 * name and checks which ancestors the graph returns under a depth limit.
 */
package com.appdynamics.platform.services.auth.impl.ldap;

import com.appdynamics.platform.services.auth.LdapConfigurationResource;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.ldap.util.PrintTree;
import com.appdynamics.platform.services.auth.model.LdapGroup;
import com.appdynamics.platform.services.auth.model.LdapUser;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.schema.Schema;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.runner.RunWith;
import org.mockito.Mockito;
import org.powermock.modules.junit4.PowerMockRunner;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNotNull;
import static org.testng.Assert.assertTrue;

@RunWith(PowerMockRunner.class)
public class LdapDataStoreTest {
    /**
     * Embedded directory, started only in IN_MEMORY mode; in the other modes it is never assigned
     * and stays null.
     */
    private InMemoryDirectoryServer server;

    /**
     * Mockito mock with no stubbing, so any method the handler calls on it returns Mockito's
     * default value (null, zero, false or an empty collection).
     */
    private LdapConfigurationResource ldapConfigurationResource;
    /**
     * Built once by one of the setup methods and shared by every server-backed test; it is null
     * until setUp has run.
     */
    private Model.LdapConfiguration ldapConfiguration = null;

    private enum TestServerType {IN_MEMORY, ACTIVE_DIRECTORY, DSEE, GENERIC_LDAP}

    /**
     * Selects which configuration setUp builds. It is fixed to IN_MEMORY here, so only the
     * embedded server is used; the other modes point at external hosts and start no local server.
     */
    private TestServerType testMode = TestServerType.IN_MEMORY;

    /**
     * TestNG runs this once before any test in the class, so all tests share one server and one
     * configuration object.
     */
    @BeforeClass
    public void setUp() throws Exception {
        ldapConfigurationResource = Mockito.mock(LdapConfigurationResource.class);
        switch (testMode) {
            case ACTIVE_DIRECTORY:
                setupADConfiguration();
                break;
            case GENERIC_LDAP:
                setupGenericLDAPConfiguration();
                break;
            case DSEE:
                setupDSEEConfiguration();
                break;
            default:
                // The server must be listening before the in-memory configuration is built,
                // because that configuration reads the server's listen port.
                ldapServerSetup();
                setupInMemoryLDAPConfiguration();
        }
    }

    // LDAP Connectivity
    @Test
    public void testConnect() throws Exception {
        // No assertion: the test passes as long as testConnection throws nothing.
        LdapConnectionHandler provider = new LdapConnectionHandler(ldapConfigurationResource, null);
        provider.testConnection(ldapConfiguration);
    }

    @Test
    public void testAuth() throws Exception {
        LdapConnectionHandler provider = new LdapConnectionHandler(ldapConfigurationResource, null);
        // Binds as the configured bind DN with its password. In IN_MEMORY mode that DN is the
        // testUser entry added in ldapServerSetup, whose userPassword is "password", so the bind
        // is expected to succeed.
        provider.authenticate(ldapConfiguration, ldapConfiguration.getBindDn(), ldapConfiguration.getPassword());
    }

    // Query Users & Groups
    @Test
    public void testUserSearch() throws Exception {
        LdapConnectionHandler provider = new LdapConnectionHandler(ldapConfigurationResource, null);
        // An empty list is passed as the second argument, and the test only checks that a map
        // comes back.
        Map<String, LdapUser> ldapUsers = provider.searchUsers(ldapConfiguration, new ArrayList<>());
        assertNotNull(ldapUsers);
    }
    

    @Test
    public void testUserSearchWithNestedGroups() throws Exception {
        LdapConnectionHandler provider = new LdapConnectionHandler(ldapConfigurationResource,  null);
        // Uses two passes. The first handler has no graph and only reads the nested groups; the
        // graph built from them (depth limit 5) is then given to a second handler for the user
        // search, whose result is printed, not asserted.
        List<LdapNestedGroup> ldapGroups = provider.getNestedGroups(ldapConfiguration);
        LdapGroupsGraph graph = new LdapGroupsGraph(ldapGroups, 5);
        provider = new LdapConnectionHandler(ldapConfigurationResource, graph);
        Map<String, LdapUser> ldapUsers = provider.searchUsers(ldapConfiguration, new ArrayList<>());
        System.out.println(ldapUsers);
    }

    @Test
    public void testGroupSearch() throws Exception {
        LdapConnectionHandler provider = new LdapConnectionHandler(ldapConfigurationResource, null);
        // A null second argument is passed; the result is printed, not asserted.
        List<LdapGroup> ldapGroups = provider.searchGroups(ldapConfiguration, null);
        System.out.println(ldapGroups);
    }

    /**
     * Builds the chain super -> parent -> child, where a group that adds a name contains the group
     * of that name. With a limit of 5, child's ancestors are parent (one level up) and super (two
     * levels up), so 2 groups are expected.
     */
    @Test
    public void testSimpleGroupGraph() {
        LdapNestedGroup child = new LdapNestedGroup();
        child.setName("child");
        child.setProviderUniqueName("child");
        LdapNestedGroup parent = new LdapNestedGroup();
        parent.setName("parent");
        parent.setProviderUniqueName("parent");
        parent.addNestedGroupName("child");
        LdapNestedGroup superParent = new LdapNestedGroup();
        superParent.setName("super");
        superParent.setProviderUniqueName("super");
        superParent.addNestedGroupName("parent");
        List<LdapNestedGroup> groups = new ArrayList<com.appdynamics.platform.services.auth.impl.ldap.LdapNestedGroup>(3);
        groups.add(child);
        groups.add(parent);
        groups.add(superParent);
        LdapGroupsGraph graph = new LdapGroupsGraph(groups, 5);
        // The contains checks below build new LdapGroup instances from unique name and name, so
        // they match only if LdapGroup equality treats instances with the same fields as equal.
        Set<LdapGroup> parents = graph.getParentGroups(child);
        assertNotNull(parents);
        assertEquals(2, parents.size());
        assertTrue(parents.contains(new LdapGroup(superParent.getProviderUniqueName(), superParent.getName())));
        assertTrue(parents.contains(new LdapGroup(parent.getProviderUniqueName(), parent.getName())));
    }

    /**
     * Child is contained directly in two groups that are not linked to each other; both sit one
     * level up, so 2 ancestors are expected.
     */
    @Test
    public void testMultiParentGroupGraph() {
        LdapNestedGroup child = new LdapNestedGroup();
        child.setName("child");
        child.setProviderUniqueName("child");
        LdapNestedGroup parent = new LdapNestedGroup();
        parent.setName("parent");
        parent.setProviderUniqueName("parent");
        parent.addNestedGroupName("child");
        LdapNestedGroup superParent = new LdapNestedGroup();
        superParent.setName("super");
        superParent.setProviderUniqueName("super");
        superParent.addNestedGroupName("child");
        List<LdapNestedGroup> groups = new ArrayList<com.appdynamics.platform.services.auth.impl.ldap.LdapNestedGroup>(3);
        groups.add(child);
        groups.add(parent);
        groups.add(superParent);
        LdapGroupsGraph graph = new LdapGroupsGraph(groups, 5);
        Set<LdapGroup> parents = graph.getParentGroups(child);
        assertNotNull(parents);
        assertEquals(2, parents.size());
        assertTrue(parents.contains(new LdapGroup(superParent.getProviderUniqueName(), superParent.getName())));
        assertTrue(parents.contains(new LdapGroup(parent.getProviderUniqueName(), parent.getName())));
    }

    /**
     * super also names "sibling" as a member; the test expects that extra member not to change
     * child's ancestors, which stay parent and super.
     */
    @Test
    public void testNonRelatedChildGroupGraph() {
        LdapNestedGroup child = new LdapNestedGroup();
        child.setName("child");
        child.setProviderUniqueName("child");
        LdapNestedGroup sibling = new LdapNestedGroup();
        sibling.setName("sibling");
        sibling.setProviderUniqueName("sibling");
        LdapNestedGroup parent = new LdapNestedGroup();
        parent.setName("parent");
        parent.setProviderUniqueName("parent");
        parent.addNestedGroupName("child");
        LdapNestedGroup superParent = new LdapNestedGroup();
        superParent.setName("super");
        superParent.setProviderUniqueName("super");
        superParent.addNestedGroupName("child");
        superParent.addNestedGroupName("sibling");
        List<LdapNestedGroup> groups = new ArrayList<com.appdynamics.platform.services.auth.impl.ldap.LdapNestedGroup>(3);
        groups.add(child);
        groups.add(parent);
        groups.add(superParent);
        LdapGroupsGraph graph = new LdapGroupsGraph(groups, 5);
        Set<LdapGroup> parents = graph.getParentGroups(child);
        assertNotNull(parents);
        assertEquals(2, parents.size());
        assertTrue(parents.contains(new LdapGroup(superParent.getProviderUniqueName(), superParent.getName())));
        assertTrue(parents.contains(new LdapGroup(parent.getProviderUniqueName(), parent.getName())));
    }

    /**
     * Builds the five-group chain parent3 -> parent2 -> parent1 -> parent -> child with a depth
     * limit of 3. Traced from child: level 1 is parent, level 2 is parent1 and level 3 is parent2.
     * parent3 sits at level 4 and is expected to be left out, giving 3.
     */
    @Test
    public void testExploreLimits() {
        LdapNestedGroup child = new LdapNestedGroup();
        child.setName("child");
        child.setProviderUniqueName("child");
        LdapNestedGroup parent = new LdapNestedGroup();
        parent.setName("parent");
        parent.setProviderUniqueName("parent");
        parent.addNestedGroupName("child");
        LdapNestedGroup parent1 = new LdapNestedGroup();
        parent1.setName("parent1");
        parent1.setProviderUniqueName("parent1");
        parent1.addNestedGroupName("parent");
        LdapNestedGroup parent2 = new LdapNestedGroup();
        parent2.setName("parent2");
        parent2.setProviderUniqueName("parent2");
        parent2.addNestedGroupName("parent1");
        LdapNestedGroup parent3 = new LdapNestedGroup();
        parent3.setName("parent3");
        parent3.setProviderUniqueName("parent3");
        parent3.addNestedGroupName("parent2");
        // The initial capacity of 3 is only a sizing hint; the ArrayList grows to hold the five
        // groups added next.
        List<LdapNestedGroup> groups = new ArrayList<com.appdynamics.platform.services.auth.impl.ldap.LdapNestedGroup>(3);
        groups.add(child);
        groups.add(parent);
        groups.add(parent1);
        groups.add(parent2);
        groups.add(parent3);
        LdapGroupsGraph graph = new LdapGroupsGraph(groups, 3);
        Set<LdapGroup> parents = graph.getParentGroups(child);
        assertNotNull(parents);
        assertEquals(3, parents.size());
        assertTrue(parents.contains(new LdapGroup(parent.getProviderUniqueName(), parent.getName())));
        assertTrue(parents.contains(new LdapGroup(parent1.getProviderUniqueName(), parent1.getName())));
        assertTrue(parents.contains(new LdapGroup(parent2.getProviderUniqueName(), parent2.getName())));
    }

    /**
     * Same chain as testExploreLimits, but child also contains parent3, which closes the cycle
     * child -> parent3 -> parent2 -> parent1 -> parent -> child. The test expects building the
     * graph and the lookup to finish and still return the same 3 ancestors within the limit of 3.
     */
    @Test
    public void testLoops() {
        LdapNestedGroup child = new LdapNestedGroup();
        child.setName("child");
        child.setProviderUniqueName("child");
        child.addNestedGroupName("parent3");
        LdapNestedGroup parent = new LdapNestedGroup();
        parent.setName("parent");
        parent.setProviderUniqueName("parent");
        parent.addNestedGroupName("child");
        LdapNestedGroup parent1 = new LdapNestedGroup();
        parent1.setName("parent1");
        parent1.setProviderUniqueName("parent1");
        parent1.addNestedGroupName("parent");
        LdapNestedGroup parent2 = new LdapNestedGroup();
        parent2.setName("parent2");
        parent2.setProviderUniqueName("parent2");
        parent2.addNestedGroupName("parent1");
        LdapNestedGroup parent3 = new LdapNestedGroup();
        parent3.setName("parent3");
        parent3.setProviderUniqueName("parent3");
        parent3.addNestedGroupName("parent2");
        List<LdapNestedGroup> groups = new ArrayList<com.appdynamics.platform.services.auth.impl.ldap.LdapNestedGroup>(3);
        groups.add(child);
        groups.add(parent);
        groups.add(parent1);
        groups.add(parent2);
        groups.add(parent3);
        LdapGroupsGraph graph = new LdapGroupsGraph(groups, 3);
        Set<LdapGroup> parents = graph.getParentGroups(child);
        assertNotNull(parents);
        assertEquals(3, parents.size());
        assertTrue(parents.contains(new LdapGroup(parent.getProviderUniqueName(), parent.getName())));
        assertTrue(parents.contains(new LdapGroup(parent1.getProviderUniqueName(), parent1.getName())));
        assertTrue(parents.contains(new LdapGroup(parent2.getProviderUniqueName(), parent2.getName())));
    }

    @Test
    public void testNestedGroupSearch() throws Exception {
        LdapConnectionHandler provider = new LdapConnectionHandler(ldapConfigurationResource, null);
        List<LdapNestedGroup> ldapGroups = provider.getNestedGroups(ldapConfiguration);
        PrintTree tree = new PrintTree();
        // Prints the nested-group tree; no assertion is made.
        tree.print(ldapGroups);
    }

    /**
     * Matches the data loaded by ldapServerSetup. Users are under ou=People and found by uid.
     * Groups are groupOfNames entries under ou=Groups, named by cn. Each user's groups are read
     * from its memberOf attribute.
     */
    private void setupInMemoryLDAPConfiguration() {
        Model.LdapConfiguration.Builder configBuilder = Model.LdapConfiguration.newBuilder();
        configBuilder.setObjectReference(LdapTestHelper.createRandomObjectReference());
        configBuilder.setVersion(0L);
        configBuilder.setHost("localhost");
        // Reads the port of the already started embedded server, so ldapServerSetup must run
        // before this method.
        configBuilder.setPort(server.getListenPort());
        configBuilder.setSecure(false);
        // Real configuration: This is the DN of the user record that can be used to query the LDAP server
        configBuilder.setBindDn("uid=testUser,ou=People,dc=corp,dc=appdynamics,dc=com");
        configBuilder.setPassword("password");
        configBuilder.setGroupsQueryBaseDn("ou=Groups,dc=corp,dc=appdynamics,dc=com");
        configBuilder.setGroupsQueryNestingEnabled(true);
        configBuilder.setGroupsQueryFilter("objectClass=groupOfNames");
        configBuilder.setGroupsQueryNameAttr("cn");
        configBuilder.setUserQueryGroupsMembershipAttr("memberOf");
        configBuilder.setUserQueryBaseDn("ou=People,dc=corp,dc=appdynamics,dc=com");
        configBuilder.setUserQueryLoginAttr("uid");
        ldapConfiguration = configBuilder.build();
    }

    /**
     * Used only in ACTIVE_DIRECTORY mode. Users are searched by sAMAccountName under a narrower
     * subtree than the groups, and results are read in pages of 100 entries.
     */
    private void setupADConfiguration() {
        Model.LdapConfiguration.Builder configBuilder = Model.LdapConfiguration.newBuilder();
        configBuilder.setHost("dc1.corp.example");
        configBuilder.setPort(389);
        configBuilder.setSecure(false);
        configBuilder.setBindDn("CN=Sample User,OU=Users,OU=Engineering,OU=San Francisco,DC=corp,DC=appdynamics,DC=com");
        configBuilder.setPassword("");
        configBuilder.setGroupsQueryBaseDn("DC=corp,DC=appdynamics,DC=com");
        configBuilder.setGroupsQueryFilter("objectClass=group"); 
        configBuilder.setGroupsQueryNameAttr("cn");
        // For AD the nested groups are a different attribute (not user attribute that contains the parent group DNs)
        configBuilder.setGroupsQueryNestingEnabled(true);
        configBuilder.setNestedGroupsMemberAttr("member");
        // For AD, users are in a sub-tree
        configBuilder.setUserQueryBaseDn("OU=San Francisco,DC=corp,DC=appdynamics,DC=com");
        configBuilder.setUserQueryLoginAttr("sAMAccountName");
        // Just to make sure we query user objects in AD vs. contacts
        configBuilder.setUserQueryFilter("objectClass=user");
        configBuilder.setEnablePaging(true);
        configBuilder.setPageSize(100);
        ldapConfiguration = configBuilder.build();
    }

    /**
     * Used only in GENERIC_LDAP mode. Group nesting is read through uniqueMember on group entries
     * and user groups through memberOf, with pages of 400.
     */
    private void setupGenericLDAPConfiguration() {
        Model.LdapConfiguration.Builder configBuilder = Model.LdapConfiguration.newBuilder();
        configBuilder.setHost("ldaptest.corp.example");
        configBuilder.setPort(389);
        configBuilder.setSecure(false);
        // Real configuration: This is the DN of the user record that can be used to query the LDAP server
        configBuilder.setBindDn("uid=admin,ou=Administrators,ou=TopologyManagement,o=NetscapeRoot");
        configBuilder.setPassword("<password>");
        configBuilder.setGroupsQueryBaseDn("ou=Groups,dc=corp,dc=appdynamics,dc=com");
        configBuilder.setGroupsQueryNameAttr("cn");
        configBuilder.setGroupsQueryNestingEnabled(true);
        configBuilder.setNestedGroupsMemberAttr("uniqueMember");
        configBuilder.setUserQueryBaseDn("ou=People,dc=corp,dc=appdynamics,dc=com");
        configBuilder.setUserQueryLoginAttr("uid");
        configBuilder.setUserQueryGroupsMembershipAttr("memberOf");
        configBuilder.setEnablePaging(true);
        configBuilder.setPageSize(400);
        ldapConfiguration = configBuilder.build();
    }

    /**
     * Used only in DSEE mode. Group nesting is switched off, and users and groups are both
     * searched under the same base DN, with pages of 500.
     */
    private void setupDSEEConfiguration() {
        Model.LdapConfiguration.Builder configBuilder = Model.LdapConfiguration.newBuilder();
        configBuilder.setHost("dsee.test.example");
        configBuilder.setPort(389);
        configBuilder.setSecure(false);
        // Real configuration: This is the DN of the user record that can be used to query the LDAP server
        configBuilder.setBindDn("cn=Directory Manager");
        configBuilder.setPassword("<password>");
        configBuilder.setGroupsQueryBaseDn("dc=example,dc=com");
        configBuilder.setGroupsQueryNameAttr("cn");
        configBuilder.setGroupsQueryNestingEnabled(false);
        configBuilder.setNestedGroupsMemberAttr("uniqueMember");
        configBuilder.setUserQueryBaseDn("dc=example,dc=com");
        configBuilder.setUserQueryLoginAttr("uid");
        configBuilder.setUserQueryGroupsMembershipAttr("memberOf");
        configBuilder.setEnablePaging(true);
        configBuilder.setPageSize(500);
        ldapConfiguration = configBuilder.build();
    }

    private void ldapServerSetup() throws Exception {
        // The server holds entries only under this base DN, and every entry imported or added
        // below lies beneath it.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=corp,dc=appdynamics,dc=com");
        // The schema is built from these four LDIF schema files, so the entries loaded next must
        // use object classes and attributes defined in them.
        config.setSchema(Schema.getSchema(new File[]{
                new File("src/test/resources/00core.ldif"),
                new File("src/test/resources/20subscriber.ldif"),
                new File("src/test/resources/05rfc4524.ldif"),
                new File("src/test/resources/06inetorgperson.ldif")
        }));
        server = new InMemoryDirectoryServer(config);
        // Passing true clears any existing entries before the sample data is imported.
        server.importFromLDIF(true, "src/test/resources/sample.ldif");
        // Opens the listening port. The getConnection calls below and the port lookup in
        // setupInMemoryLDAPConfiguration both rely on it.
        server.startListening();

        // jdoe is a second user whose memberOf names the QA Managers group directly, since the
        // configuration reads user group membership from this attribute.
        Attribute loginUserAttribute[] = {
                new Attribute("objectClass", "top", "person", "organizationalPerson", "inetOrgPerson", "inetUser"),
                new Attribute("uid", "jdoe"),
                new Attribute("userPassword", "password"),
                new Attribute("sn", "Doe"),
                new Attribute("cn", "John Doe"),
                new Attribute("memberOf", "cn=QA Managers,ou=Groups,dc=corp,dc=appdynamics,dc=com")
        };

        // An LDAP add needs the parent ou=People entry to exist already, so this must follow the
        // LDIF import.
        server.getConnection().add("uid=jdoe,ou=People,dc=corp,dc=appdynamics,dc=com", loginUserAttribute);

        // testUser is the account the configuration binds as, so its uid and password must stay in
        // step with setBindDn and setPassword in setupInMemoryLDAPConfiguration.
        Attribute[] attributes = {
                new Attribute("objectClass", "top", "person", "organizationalPerson", "inetOrgPerson", "inetUser"),
                new Attribute("uid", "testUser"),
                new Attribute("userPassword", "password"),
                new Attribute("sn", "test"),
                new Attribute("cn", "test User"),
                new Attribute("memberOf", "cn=QA Managers,ou=Groups,dc=corp,dc=appdynamics,dc=com")
        };

        server.getConnection().add("uid=testUser,ou=People,dc=corp,dc=appdynamics,dc=com", attributes);
    }

}
