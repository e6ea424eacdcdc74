/*
 * Checks two parts of Connection against an LDAPConnection that is never connected, so no
 * directory is reached. testSearch turns a real Connection into a PowerMock spy and swaps its
 * private selectPagingControl for a mock control that returns one hand-built entry. It then checks
 * that search passes that entry through with its attributes intact. testSelectPagingControl builds
 * a Connection for each paging type named in the configuration and checks which PagedSearchControl
 * class it picks.
 */
package com.appdynamics.platform.services.auth.impl.ldap;

import com.appdynamics.platform.services.auth.LdapConfigurationResource;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.ldap.command.GroupSearchCommand;
import com.appdynamics.platform.services.auth.impl.ldap.paging.PagedSearchControl;
import com.appdynamics.platform.services.auth.impl.ldap.paging.PagingControlType;
import com.appdynamics.platform.services.auth.impl.ldap.paging.SimplePagedResultsControl;
import com.appdynamics.platform.services.auth.impl.ldap.paging.VirtualListViewSearchControl;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResultEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.junit.runner.RunWith;
import org.mockito.Matchers;
import org.powermock.api.mockito.PowerMockito;
import org.powermock.core.classloader.annotations.PrepareForTest;
import org.powermock.modules.junit4.PowerMockRunner;
import org.testng.Assert;
import org.testng.AssertJUnit;
import org.testng.annotations.Test;

@RunWith(PowerMockRunner.class)
@PrepareForTest(Connection.class)
public class ConnectionTest {

  @Test
  public void testSearch() throws Exception {

    // The no-argument constructor gives an unconnected connection, so this test only passes if the
    // search goes through the mocked paging control.
    LDAPConnection ldapConnection = new LDAPConnection();
    Model.LdapConfiguration ldapConfiguration = LdapTestHelper
        .createRandomLdapConfig(UUID.randomUUID().toString());

    LdapConfigurationResource ldapConfigurationResource =
        PowerMockito.mock(LdapConfigurationResource.class);

    LdapGroupsGraph ldapGroupsGraph = PowerMockito.mock(LdapGroupsGraph.class);

    // The groups filter, paging on, and the simple paged results type are set on a copy of the
    // random configuration. Both the Connection and the command are then built from this same
    // copy.
    ldapConfiguration = Model.LdapConfiguration.newBuilder(ldapConfiguration)
        .setGroupsQueryFilter("(objectCategory=group)")
        .setEnablePaging(true)
        .setPagingType(PagingControlType.SIMPLE_PAGED_RESULTS_CONTROL.name()).build();

    PagedSearchControl mockSearchControl =
        PowerMockito.mock(PagedSearchControl.class);



    GroupSearchCommand groupSearchCommand = new GroupSearchCommand(ldapConfigurationResource,
        ldapConfiguration, ldapGroupsGraph);

    // A spy keeps Connection's real search logic while letting selected methods be stubbed.
    Connection spy = PowerMockito.spy(new Connection(ldapConnection, ldapConfiguration));

    String name = "groupsQueryName";
    String desc = "groupsQueryDesc";
    String provName = "providerUniqueName";

    // The attribute names come from the configuration's group name and description attributes, so
    // the entry looks like a group record for that configuration.
    Attribute attribute1 = new Attribute(ldapConfiguration.getGroupsQueryNameAttr(), name);
    Attribute attribute2 = new Attribute(ldapConfiguration.getGroupsQueryDescriptionAttr(), desc);

    Collection<Attribute> attributes = new ArrayList<Attribute>();
    attributes.add(attribute1);
    attributes.add(attribute2);

    Control control = PowerMockito.mock(Control.class);

    // The arguments are a message ID of 1, provName as the entry DN, the two attributes, and one
    // mocked response control.
    SearchResultEntry result = new SearchResultEntry(1, provName, attributes, control);

    List<SearchResultEntry> resultEntries = new ArrayList<SearchResultEntry>();
    resultEntries.add(result);

    // This stub returns the mock control in place of a real one; the mock in turn returns
    // resultEntries for any configuration, connection and request.
    PowerMockito.when(spy, "selectPagingControl").thenReturn(mockSearchControl);
    PowerMockito.when(mockSearchControl.search((Model.LdapConfiguration) Matchers.any(),
        (LDAPConnection) Matchers.any(), (SearchRequest) Matchers.any()))
        .thenReturn(resultEntries);

    List<SearchResultEntry> results = spy.search(groupSearchCommand);

    AssertJUnit.assertNotNull(results);
    // One entry in and one entry out shows that search returns the control's list without dropping
    // or adding entries.
    Assert.assertEquals(results.size(), resultEntries.size());

    // Both attributes must survive, so nothing filters the entry's attribute set on the way back.
    Assert.assertEquals(results.get(0).getAttributes().size(), attributes.size());

  }

  @Test
  public void testSelectPagingControl() {
    LDAPConnection ldapConnection = new LDAPConnection();
    Model.LdapConfiguration ldapConfiguration = LdapTestHelper
        .createRandomLdapConfig(UUID.randomUUID().toString());



    // The configuration names the simple paged results type, so selectPagingControl is expected to
    // return a SimplePagedResultsControl.
    ldapConfiguration = Model.LdapConfiguration.newBuilder(ldapConfiguration)
        .setGroupsQueryFilter("(objectCategory=group)")
        .setEnablePaging(true)
        .setPagingType(PagingControlType.SIMPLE_PAGED_RESULTS_CONTROL.name()).build();

    Connection connection = new Connection(ldapConnection, ldapConfiguration);

    PagedSearchControl control = connection.selectPagingControl();
    Assert.assertEquals(control.getClass(), SimplePagedResultsControl.class);

    // The builder copies the previous configuration and changes only the paging type. A new
    // Connection is needed because the configuration is passed in at construction.
    ldapConfiguration = Model.LdapConfiguration.newBuilder(ldapConfiguration)
        .setGroupsQueryFilter("(objectCategory=group)")
        .setEnablePaging(true)
        .setPagingType(PagingControlType.VIRTUAL_LIST_VIEW_CONTROL.name()).build();

    connection = new Connection(ldapConnection, ldapConfiguration);

    control = connection.selectPagingControl();

    Assert.assertEquals(control.getClass(), VirtualListViewSearchControl.class);


  }

}
