/*
 * Checks the LdapGroupsGraph lookup for a group whose parent is linked directly with
 * addParentGroup rather than by nested-group name. The graph is queried with a separate LdapGroup
 * that carries only the child's unique name, so the test relies on the graph finding groups by
 * provider unique name.
 */
package com.appdynamics.platform.services.auth.impl.ldap;

import com.appdynamics.platform.services.auth.model.LdapGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.runner.RunWith;
import org.powermock.modules.junit4.PowerMockRunner;
import org.testng.annotations.Test;

import static org.testng.Assert.assertEquals;

@RunWith(PowerMockRunner.class)
public class LdapGroupsGraphTest {

    @Test
    public void testGetParentGroups() {
        LdapNestedGroup ldapNestedGroup = new LdapNestedGroup();
        String providerUniqueName = "provUniqName";
        ldapNestedGroup.setProviderUniqueName(providerUniqueName);


        LdapNestedGroup parentNestedGroup = new LdapNestedGroup();
        String parentName = "parent";
        String providerUniqueName2 = "provUniqName2";
        parentNestedGroup.setName(parentName);
        parentNestedGroup.setProviderUniqueName(providerUniqueName2);
        ldapNestedGroup.addParentGroup(parentNestedGroup);

        List<LdapNestedGroup> nestedGroupList = new ArrayList<LdapNestedGroup>();
        // Only the child goes into the list; the parent reaches the graph solely through the
        // addParentGroup link.
        nestedGroupList.add(ldapNestedGroup);
        LdapGroupsGraph ldapGroupsGraph = new LdapGroupsGraph(nestedGroupList, 1);


        LdapGroup ldapGroup = new LdapGroup();
        ldapGroup.setProviderUniqueName(providerUniqueName);

        Set<LdapGroup> parentGroups = ldapGroupsGraph.getParentGroups(ldapGroup);
        // A depth limit of 1 allows exactly one level, so the single parent is expected, with its
        // name and unique name.
        assertEquals(parentGroups.size(), 1);
        for (LdapGroup group : parentGroups) {
            assertEquals(group.getName(), parentName);
            assertEquals(group.getProviderUniqueName(), providerUniqueName2);
        }
    }
}
