/*
 * Checks that a nested group search command, given one directory entry for a group with two member
 * values, records one group with two nested group names. The test builds a random LDAP
 * configuration with nesting turned on and "cn" as the name attribute. It stubs the groups graph
 * to return one mocked parent group for any lookup, and it turns validation into a no-op. It then
 * passes one hand-built search result entry through processPrimaryResponse and reads the outcome
 * back through getGroups.
 */
package com.appdynamics.platform.services.auth.impl.ldap.command;

import com.appdynamics.platform.services.auth.LdapConfigurationResource;
import com.appdynamics.platform.services.auth.dto.Model.LdapConfiguration;
import com.appdynamics.platform.services.auth.impl.ldap.LdapGroupsGraph;
import com.appdynamics.platform.services.auth.impl.ldap.LdapNestedGroup;
import com.appdynamics.platform.services.auth.impl.ldap.LdapTestHelper;
import com.appdynamics.platform.services.auth.model.LdapGroup;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.SearchResultEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.runner.RunWith;
import org.mockito.Mockito;
import org.powermock.core.classloader.annotations.PrepareForTest;
import org.powermock.modules.junit4.PowerMockRunner;
import org.testng.annotations.Test;

import static org.mockito.Matchers.any;
import static org.testng.Assert.assertEquals;
import static org.testng.AssertJUnit.assertNotNull;

/**
 * NestedGroupSearchCommand Test.
 */
@RunWith(PowerMockRunner.class)
@PrepareForTest({GroupSearchCommand.class})
public class NestedGroupSearchCommandTest {

    @Test
    public void testProcessPrimaryResponse() {
        LdapConfigurationResource ldapConfigurationResource = Mockito.mock(LdapConfigurationResource.class);
        LdapGroupsGraph ldapGroupsGraph = Mockito.mock(LdapGroupsGraph.class);

        LdapConfiguration ldapConfiguration = LdapTestHelper.createRandomLdapConfig(UUID.randomUUID().toString());
        // Rebuilding from the random configuration keeps its other settings while forcing nesting
        // on and the name attribute to "cn", so attribute1 below is keyed by "cn".
        ldapConfiguration = LdapConfiguration.newBuilder(ldapConfiguration).setGroupsQueryNestingEnabled(true).setGroupsQueryNameAttr("cn").build();

        // return immediate parent group
        Set<LdapGroup> parentGroups = new HashSet<>();
        LdapGroup ldapGroup = Mockito.mock(LdapGroup.class);
        parentGroups.add(ldapGroup);
        // Any parent lookup on the mocked graph returns this one-element set; nothing later
        // asserts on it directly.
        Mockito.when(ldapGroupsGraph.getParentGroups(any())).thenReturn(parentGroups);

        // validate returns void, so doNothing is the form of stubbing used here; the call on the
        // mocked resource has no effect.
        Mockito.doNothing().when(ldapConfigurationResource).validate(any());

        NestedGroupSearchCommand groupSearchCommand = new NestedGroupSearchCommand(ldapConfigurationResource, ldapConfiguration, ldapGroupsGraph);

        String name = "groupsQueryName";
        String desc = "groupsQueryDesc";
        String provName = "providerUniqueName";

        Attribute attribute1 = new Attribute(ldapConfiguration.getGroupsQueryNameAttr(), name);
        Attribute attribute2 = new Attribute(ldapConfiguration.getGroupsQueryDescriptionAttr(), desc);
        String attrVal = "val1";
        String attrVal2 = "val2";
        Collection<String> attrValList = new ArrayList<>();
        attrValList.add(attrVal);
        attrValList.add(attrVal2);
        // A single attribute holds two values under the configured nested-members name; these two
        // values are what the last assertion counts.
        Attribute attribute3 = new Attribute(ldapConfiguration.getNestedGroupsMemberAttr(), attrValList);

        Collection<Attribute> attributes = new ArrayList<>();
        attributes.add(attribute1);
        attributes.add(attribute2);
        attributes.add(attribute3);

        Control control = Mockito.mock(Control.class);
        // The entry has message ID 1, the DN "providerUniqueName", the three attributes and one
        // mocked control.
        SearchResultEntry result = new SearchResultEntry(1, provName, attributes, new Control[]{control});

        // The test requires only that the follow-up command is non-null; it does not check what
        // kind of command comes back.
        LdapSearchCommand searchCommand = groupSearchCommand.processPrimaryResponse(result);
        assertNotNull(searchCommand);
        List<LdapNestedGroup> results = groupSearchCommand.getGroups();

        // One entry in gives one group out, and its two member values, "val1" and "val2", are
        // expected as two nested group names.
        assertEquals(results.size(), 1);
        assertEquals(results.get(0).getNestedGroupNames().size(), 2);

    }
}
