/*
 * Unit tests for GroupSearchCommand, each starting from createRandomLdapConfig with a few fields
 * overridden. The filter tests check that the configured groups query filter is parsed. When a
 * member or group name is set, they expect an AND whose second component carries that name. The
 * request test checks the base DN and the count of requested attributes. The response tests feed a
 * hand-built SearchResultEntry and read the collected groups back through getResult.
 */
package com.appdynamics.platform.services.auth.impl.ldap.command;

import com.appdynamics.platform.services.auth.LdapConfigurationResource;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.ldap.LdapGroupsGraph;
import com.appdynamics.platform.services.auth.impl.ldap.LdapTestHelper;
import com.appdynamics.platform.services.auth.model.LdapGroup;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResultEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.runner.RunWith;
import org.mockito.junit.MockitoJUnitRunner;
import org.testng.annotations.Test;

import static org.mockito.Matchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.AssertJUnit.assertNotNull;

@RunWith(MockitoJUnitRunner.class)
public class GroupSearchCommandTest {

  @Test
  public void testBuildFilterGroupsQuery() throws Exception {
    LdapConfigurationResource ldapConfigurationResource = mock(LdapConfigurationResource.class);
    LdapGroupsGraph ldapGroupsGraph = mock(LdapGroupsGraph.class);
    // Set the values of the groupsQueryFilter field
    Model.LdapConfiguration ldapConfiguration = LdapTestHelper.createRandomLdapConfig(UUID.randomUUID().toString());
    // newBuilder(prototype) copies the random config and overrides one field, keeping its id. A
    // single equality clause is expected back as a plain equality filter, so attribute name and
    // assertion value are read directly rather than through components.
    ldapConfiguration = Model.LdapConfiguration.newBuilder(ldapConfiguration).setGroupsQueryFilter("(objectCategory=group)").build();
    GroupSearchCommand groupSearchCommand = new GroupSearchCommand(ldapConfigurationResource, ldapConfiguration, ldapGroupsGraph);
    Filter filter = groupSearchCommand.buildFilter();
    assertNotNull(filter);
    assertEquals(filter.getAssertionValue(), "group");
    assertEquals(filter.getAttributeName(), "objectCategory");
  }

  @Test
  public void testBuildFilterGroupsQueryAndMember() throws Exception {
    LdapConfigurationResource ldapConfigurationResource = mock(LdapConfigurationResource.class);
    LdapGroupsGraph ldapGroupsGraph = mock(LdapGroupsGraph.class);
    // Set the values of the groupsQueryFilter field
    Model.LdapConfiguration ldapConfiguration = LdapTestHelper.createRandomLdapConfig(UUID.randomUUID().toString());
    // The configured AND plus a member clause is expected as two top-level components, with the
    // member value at index 1.
    ldapConfiguration = Model.LdapConfiguration.newBuilder(ldapConfiguration).setGroupsQueryFilter("(&(objectClass=group)(cn=app_dynamics*))")
        .setGroupsQueryUserMembershipAttr("member").build();
    String memberName = "memberName";
    GroupSearchCommand groupSearchCommand = new GroupSearchCommand(ldapConfigurationResource, ldapConfiguration, ldapGroupsGraph);
    groupSearchCommand.setMemberName(memberName);

    Filter filter = groupSearchCommand.buildFilter();
    assertNotNull(filter);
    assertEquals(filter.getComponents().length, 2);
    assertEquals(filter.getComponents()[1].getAssertionValue(), memberName);
  }

  @Test
  public void testBuildFilterGroupsQueryAndGroup() throws Exception {
    LdapConfigurationResource ldapConfigurationResource = mock(LdapConfigurationResource.class);
    LdapGroupsGraph ldapGroupsGraph = mock(LdapGroupsGraph.class);
    // Set the values of the groupsQueryFilter field
    Model.LdapConfiguration ldapConfiguration = LdapTestHelper.createRandomLdapConfig(UUID.randomUUID().toString());
    // Same shape as the member case, but the second component is expected to carry the group name
    // under the "cn" name attribute.
    ldapConfiguration = Model.LdapConfiguration.newBuilder(ldapConfiguration).setGroupsQueryFilter("(&(objectClass=group)(cn=app_dynamics*))")
        .setGroupsQueryNameAttr("cn").build();
    String groupName = "groupName";
    GroupSearchCommand groupSearchCommand = new GroupSearchCommand(ldapConfigurationResource, ldapConfiguration, ldapGroupsGraph);
    groupSearchCommand.setGroupName(groupName);

    Filter filter = groupSearchCommand.buildFilter();
    assertNotNull(filter);
    assertEquals(filter.getComponents().length, 2);
    assertEquals(filter.getComponents()[1].getAssertionValue(), groupName);
  }

  @Test
  public void testBuildFilterPresenceFilter() throws Exception {
    LdapConfigurationResource ldapConfigurationResource = mock(LdapConfigurationResource.class);
    LdapGroupsGraph ldapGroupsGraph = mock(LdapGroupsGraph.class);
    // Set the values of the groupsQueryFilter field
    Model.LdapConfiguration ldapConfiguration = LdapTestHelper.createRandomLdapConfig(UUID.randomUUID().toString());
    // With neither member nor group name set, the configured AND is expected back unchanged:
    // objectClass first, and the cn substring clause second.
    ldapConfiguration = Model.LdapConfiguration.newBuilder(ldapConfiguration).setGroupsQueryFilter("(&(objectClass=group)(cn=app_dynamics*))")
        .setGroupsQueryNameAttr("cn").build();
    GroupSearchCommand groupSearchCommand = new GroupSearchCommand(ldapConfigurationResource, ldapConfiguration, ldapGroupsGraph);
    Filter filter = groupSearchCommand.buildFilter();
    assertNotNull(filter);
    assertEquals(filter.getComponents().length, 2);
    assertEquals(filter.getComponents()[0].getAttributeName(), "objectClass");
    assertEquals(filter.getComponents()[1].getAttributeName(), "cn");
  }

  @Test
  public void testGetPrimaryRequest() throws Exception {
    LdapConfigurationResource ldapConfigurationResource = mock(LdapConfigurationResource.class);
    LdapGroupsGraph ldapGroupsGraph = mock(LdapGroupsGraph.class);
    // Set the values of the groupsQueryFilter field
    Model.LdapConfiguration ldapConfiguration = LdapTestHelper.createRandomLdapConfig(UUID.randomUUID().toString());
    ldapConfiguration = Model.LdapConfiguration.newBuilder(ldapConfiguration).setGroupsQueryFilter("(objectCategory=group)").build();
    GroupSearchCommand groupSearchCommand = new GroupSearchCommand(ldapConfigurationResource, ldapConfiguration, ldapGroupsGraph);
    // The base DN is expected to equal the config's groups query base DN ("groupsQueryBaseDb" from
    // the helper), with exactly five requested attributes.
    SearchRequest request = groupSearchCommand.getPrimaryRequest();
    assertNotNull(request);
    assertEquals(request.getBaseDN(), ldapConfiguration.getGroupsQueryBaseDn());
    assertNotNull(request.getFilter());
    assertEquals(request.getAttributes().length, 5);
  }

  @Test
  public void testProcessPrimaryResponse() {
    LdapConfigurationResource ldapConfigurationResource = mock(LdapConfigurationResource.class);
    Model.LdapConfiguration ldapConfiguration = LdapTestHelper.createRandomLdapConfig(UUID.randomUUID().toString());
    // The graph is null here while the helper config has nesting enabled; the assertions still
    // expect exactly one group.
    GroupSearchCommand groupSearchCommand = new GroupSearchCommand(ldapConfigurationResource, ldapConfiguration, null);
    String name = "groupsQueryName";
    String desc = "groupsQueryDesc";
    String provName = "providerUniqueName";
    // Attribute names come from the config, so the command should map "groupsQueryName" to the
    // group name and "groupsQueryDescAttr" to the description.
    Attribute attribute1 = new Attribute(ldapConfiguration.getGroupsQueryNameAttr(), name);
    Attribute attribute2 = new Attribute(ldapConfiguration.getGroupsQueryDescriptionAttr(), desc);
    Collection<Attribute> attributes = new ArrayList<>();
    attributes.add(attribute1);
    attributes.add(attribute2);
    Control control = mock(Control.class);
    // Arguments are message id 1, the entry DN, attributes and controls. The DN string is expected
    // back verbatim as the group's provider unique name.
    SearchResultEntry result = new SearchResultEntry(1, provName, attributes, new Control[]{control});
    LdapSearchCommand searchCommand = groupSearchCommand.processPrimaryResponse(result);
    assertNotNull(searchCommand);
    List<LdapGroup> results = groupSearchCommand.getResult();
    assertEquals(results.size(), 1);
    LdapGroup resultGroup = results.get(0);
    assertEquals(resultGroup.getName(), name);
    assertEquals(resultGroup.getDescription(), desc);
    assertEquals(resultGroup.getProviderUniqueName(), provName);
  }

  @Test
  public void testProcessPrimaryResponseWithCachedGroups() {
    LdapConfigurationResource ldapConfigurationResource = mock(LdapConfigurationResource.class);
    LdapGroupsGraph ldapGroupsGraph = mock(LdapGroupsGraph.class);
    Model.LdapConfiguration ldapConfiguration = LdapTestHelper.createRandomLdapConfig(UUID.randomUUID().toString());
    // Nesting is on and the name attribute is "cn", so attribute1 below is named "cn".
    ldapConfiguration = Model.LdapConfiguration.newBuilder(ldapConfiguration).setGroupsQueryNestingEnabled(true).setGroupsQueryNameAttr("cn").build();

    Set<LdapGroup> parentGroups = new HashSet<>();
    LdapGroup ldapGroup = mock(LdapGroup.class);
    parentGroups.add(ldapGroup);
    // any() matches every argument, so whichever group is looked up, the one mocked parent comes
    // back.
    when(ldapGroupsGraph.getParentGroups(any())).thenReturn(parentGroups);

    GroupSearchCommand groupSearchCommand = new GroupSearchCommand(ldapConfigurationResource, ldapConfiguration, ldapGroupsGraph);
    String name = "groupsQueryName";
    String desc = "groupsQueryDesc";
    String provName = "providerUniqueName";
    Attribute attribute1 = new Attribute(ldapConfiguration.getGroupsQueryNameAttr(), name);
    Attribute attribute2 = new Attribute(ldapConfiguration.getGroupsQueryDescriptionAttr(), desc);
    Collection<Attribute> attributes = new ArrayList<>();
    attributes.add(attribute1);
    attributes.add(attribute2);
    Control control = mock(Control.class);
    SearchResultEntry result = new SearchResultEntry(1, provName, attributes, new Control[]{control});
    LdapSearchCommand searchCommand = groupSearchCommand.processPrimaryResponse(result);
    assertNotNull(searchCommand);
    List<LdapGroup> results = groupSearchCommand.getResult();
    // Two results: the group from the entry plus the single mocked parent supplied by the graph.
    assertEquals(results.size(), 2);
  }
}
