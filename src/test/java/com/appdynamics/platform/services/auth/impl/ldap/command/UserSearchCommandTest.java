/*
 * Exercises the user search command, which is built from a random LDAP configuration, a mocked
 * configuration resource and a groups graph. The filter tests set a user query filter in the
 * configuration. They then check either the single equality that buildFilter yields, or, once user
 * IDs are set, a filter with two components. The request test checks the base DN, that a filter is
 * present and that the request asks for four attributes. The response tests pass one search result
 * entry through processPrimaryResponse, and the last test also passes it through
 * processSecondaryResponse, before checking the user returned by getResult. In both response tests
 * the group resolution strategy is stubbed to USER_MEMBER.
 */
package com.appdynamics.platform.services.auth.impl.ldap.command;

import com.appdynamics.platform.services.auth.LdapConfigurationResource;
import com.appdynamics.platform.services.auth.dto.Model.LdapConfiguration;
import com.appdynamics.platform.services.auth.impl.ldap.LdapGroupsGraph;
import com.appdynamics.platform.services.auth.impl.ldap.LdapTestHelper;
import com.appdynamics.platform.services.auth.model.GroupsResolutionType;
import com.appdynamics.platform.services.auth.model.LdapUser;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResultEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.mockito.Mockito;
import org.testng.annotations.Test;

import static org.mockito.Matchers.any;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.AssertJUnit.assertNotNull;

/**
 * UserSearchCommand Test.
 */
public class UserSearchCommandTest {

    @Test
    public void testBuildFilterGroupsQuery() throws Exception {
        LdapConfigurationResource ldapConfigurationResource = Mockito.mock(LdapConfigurationResource.class);
        LdapGroupsGraph ldapGroupsGraph = Mockito.mock(LdapGroupsGraph.class);

        LdapConfiguration ldapConfiguration = LdapTestHelper.createRandomLdapConfig(UUID.randomUUID().toString());

        String attributeName = "memberOf";
        String assertionValue = "cn=group,ou=users,o=111,dc=jumpcloud,dc=com";

        // This produces "(memberOf=cn=group,ou=users,o=111,dc=jumpcloud,dc=com)", and buildFilter
        // is expected to yield an equality filter with exactly this attribute name and assertion
        // value.
        String userQueryFilter = "(" + attributeName + "=" + assertionValue + ")";

        ldapConfiguration = LdapConfiguration.newBuilder(ldapConfiguration)
                .setUserQueryFilter(userQueryFilter)
                .build();

        UserSearchCommand userSearchCommand = new UserSearchCommand(ldapConfigurationResource, ldapConfiguration, ldapGroupsGraph);

        Filter filter = userSearchCommand.buildFilter();
        assertNotNull(filter);
        // getAttributeName and getAssertionValue are read here as the two halves of the single
        // equality filter.
        assertEquals(filter.getAttributeName(), attributeName);
        assertEquals(filter.getAssertionValue(), assertionValue);

    }

    @Test
    public void testBuildFilterGroupsQueryWithUserIds() throws Exception {
        LdapConfigurationResource ldapConfigurationResource = Mockito.mock(LdapConfigurationResource.class);
        LdapGroupsGraph ldapGroupsGraph = Mockito.mock(LdapGroupsGraph.class);

        LdapConfiguration ldapConfiguration = LdapTestHelper.createRandomLdapConfig(UUID.randomUUID().toString());

        String attributeName = "memberOf";
        String assertionValue = "cn=group,ou=users,o=111,dc=jumpcloud,dc=com";

        String userQueryFilter = "(" + attributeName + "=" + assertionValue + ")";

        ldapConfiguration = LdapConfiguration.newBuilder(ldapConfiguration)
                .setUserQueryFilter(userQueryFilter)
                .setUserQueryLoginAttr("uid")
                .build();

        UserSearchCommand userSearchCommand = new UserSearchCommand(ldapConfigurationResource, ldapConfiguration, ldapGroupsGraph);

        Collection<String> userIds = new ArrayList<>();
        userIds.add("userid1");
        userIds.add("userid2");
        // Setting user IDs changes the shape of the filter that the next assertions check.
        userSearchCommand.setUserIds(userIds);

        Filter filter = userSearchCommand.buildFilter();
        assertNotNull(filter);
        // Two top-level components are expected, and the second one has two parts, which matches
        // the two IDs set above ("userid1" and "userid2").
        assertEquals(filter.getComponents().length, 2);
        assertEquals(filter.getComponents()[1].getComponents().length, 2);
    }

    @Test
    public void testGetPrimaryRequest() throws Exception {
        LdapConfigurationResource ldapConfigurationResource = Mockito.mock(LdapConfigurationResource.class);
        LdapGroupsGraph ldapGroupsGraph = Mockito.mock(LdapGroupsGraph.class);

        LdapConfiguration ldapConfiguration = LdapTestHelper.createRandomLdapConfig(UUID.randomUUID().toString());

        String attributeName = "memberOf";
        String assertionValue = "cn=group,ou=users,o=111,dc=jumpcloud,dc=com";

        String userQueryFilter = "(" + attributeName + "=" + assertionValue + ")";
        String userQueryBaseDn = "userQueryBaseDn";

        ldapConfiguration = LdapConfiguration.newBuilder(ldapConfiguration)
                .setUserQueryFilter(userQueryFilter)
                .setUserQueryBaseDn(userQueryBaseDn)
                .build();

        UserSearchCommand userSearchCommand = new UserSearchCommand(ldapConfigurationResource, ldapConfiguration, ldapGroupsGraph);

        SearchRequest request = userSearchCommand.getPrimaryRequest();
        assertNotNull(request);
        // The request's base DN must equal the value set in the configuration, "userQueryBaseDn".
        assertEquals(request.getBaseDN(), ldapConfiguration.getUserQueryBaseDn());
        assertNotNull(request.getFilter());
        // Exactly four attribute names are expected in the request; this test does not check which
        // ones.
        assertEquals(request.getAttributes().length, 4);

    }

    @Test
    public void testProcessPrimaryResponse() {
        LdapConfigurationResource ldapConfigurationResource = Mockito.mock(LdapConfigurationResource.class);
        // The stub makes any configuration report USER_MEMBER resolution, and the entry below
        // carries a membership attribute to go with it.
        when(ldapConfigurationResource.getGroupResolutionStrategy(any())).thenReturn(GroupsResolutionType.USER_MEMBER);
        LdapConfiguration ldapConfiguration = LdapTestHelper.createRandomLdapConfig(UUID.randomUUID().toString());
        // A real graph is used here instead of a mock; it is built with a null first argument and
        // the value 5.
        LdapGroupsGraph ldapGroupsGraph = new LdapGroupsGraph(null, 5);

        UserSearchCommand userSearchCommand = new UserSearchCommand(ldapConfigurationResource, ldapConfiguration, ldapGroupsGraph);

        String name = "userQueryLogin";
        String displayName = "userQueryDisplay";
        String email = "email@mail.com";
        String provName = "providerUniqueName";

        Attribute attribute1 = new Attribute(ldapConfiguration.getUserQueryLoginAttr(), name);
        Attribute attribute2 = new Attribute(ldapConfiguration.getUserQueryDisplayNameAttr(), displayName);
        Attribute attribute3 = new Attribute(ldapConfiguration.getUserQueryEmailAttr(), email);
        // A single membership value, "group"; the secondary response test expects exactly one
        // group on the resulting user.
        Attribute attribute4 = new Attribute(ldapConfiguration.getUserQueryGroupsMembershipAttr(), new String[]{"group"});

        Collection<Attribute> attributes = new ArrayList<>();
        attributes.add(attribute1);
        attributes.add(attribute2);
        attributes.add(attribute3);
        attributes.add(attribute4);

        Control control = Mockito.mock(Control.class);
        // The DN "providerUniqueName" given here is asserted below as the user's provider name.
        SearchResultEntry result = new SearchResultEntry(1, provName, attributes, new Control[]{control});

        LdapSearchCommand searchCommand = userSearchCommand.processPrimaryResponse(result);
        assertNotNull(searchCommand);
        // getResult is read after one primary response, and exactly one user mapped from the entry
        // is expected.
        List<LdapUser> results = userSearchCommand.getResult();

        assertEquals(results.size(), 1);
        LdapUser resultUser = results.get(0);
        assertEquals(resultUser.getName(), name);
        assertEquals(resultUser.getDisplayName(), displayName);
        // The provider name comes back equal to the entry DN, not to any attribute value.
        assertEquals(resultUser.getProviderName(), provName);
    }

    @Test
    public void testProcessSecondaryResponse() {
        LdapConfigurationResource ldapConfigurationResource = Mockito.mock(LdapConfigurationResource.class);
        when(ldapConfigurationResource.getGroupResolutionStrategy(any())).thenReturn(GroupsResolutionType.USER_MEMBER);
        LdapConfiguration ldapConfiguration = LdapTestHelper.createRandomLdapConfig(UUID.randomUUID().toString());
        LdapGroupsGraph ldapGroupsGraph = new LdapGroupsGraph(null, 5);

        UserSearchCommand userSearchCommand = new UserSearchCommand(ldapConfigurationResource, ldapConfiguration, ldapGroupsGraph);

        String name = "userQueryLogin";
        String displayName = "userQueryDisplay";
        String email = "email@mail.com";
        String provName = "providerUniqueName";

        Attribute attribute1 = new Attribute(ldapConfiguration.getUserQueryLoginAttr(), name);
        Attribute attribute2 = new Attribute(ldapConfiguration.getUserQueryDisplayNameAttr(), displayName);
        Attribute attribute3 = new Attribute(ldapConfiguration.getUserQueryEmailAttr(), email);
        Attribute attribute4 = new Attribute(ldapConfiguration.getUserQueryGroupsMembershipAttr(), new String[]{"group"});

        Collection<Attribute> attributes = new ArrayList<>();
        attributes.add(attribute1);
        attributes.add(attribute2);
        attributes.add(attribute3);
        attributes.add(attribute4);

        Control control = Mockito.mock(Control.class);
        SearchResultEntry result = new SearchResultEntry(1, provName, attributes, new Control[]{control});
        Collection<SearchResultEntry> resultEntries = new ArrayList<>();
        resultEntries.add(result);

        // The primary response runs first, and the same entry is then passed again, wrapped in a
        // collection, as the secondary response.
        userSearchCommand.processPrimaryResponse(result);
        userSearchCommand.processSecondaryResponse(resultEntries);

        List<LdapUser> results = userSearchCommand.getResult();

        // Running both steps on the same entry still leaves one user, not two.
        assertEquals(results.size(), 1);
        LdapUser resultUser = results.get(0);
        assertEquals(resultUser.getName(), name);
        assertEquals(resultUser.getDisplayName(), displayName);
        assertEquals(resultUser.getProviderName(), provName);
        assertNotNull(resultUser.getGroups());
        // The user ends up with a non-null groups array of length one, which matches the single
        // membership value set above.
        assertEquals(resultUser.getGroups().length, 1);
    }
}
