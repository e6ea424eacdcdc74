/*
 * Checks that addNestedGroup links two groups in both directions: the child appears in the
 * parent's nested-group list, and the parent appears among the child's parent groups.
 */
package com.appdynamics.platform.services.auth.impl.ldap;

import org.junit.runner.RunWith;
import org.powermock.modules.junit4.PowerMockRunner;
import org.testng.annotations.Test;

import static org.testng.Assert.assertEquals;

@RunWith(PowerMockRunner.class)
public class LdapNestedGroupTest {
    @Test
    public void testGetParentGroups() {
        LdapNestedGroup ldapNestedGroup = new LdapNestedGroup();
        String parentName = "parent";
        String providerUniqueName = "provUniqName";
        ldapNestedGroup.setName(parentName);
        ldapNestedGroup.setProviderUniqueName(providerUniqueName);

        LdapNestedGroup nestedGroup = new LdapNestedGroup();
        String childName = "child";
        String providerUniqueName2 = "provUniqName2";
        nestedGroup.setName(childName);
        nestedGroup.setProviderUniqueName(providerUniqueName2);
        ldapNestedGroup.addNestedGroup(nestedGroup);
        assertEquals(ldapNestedGroup.getNestedGroups().size(), 1);
        assertEquals(ldapNestedGroup.getNestedGroups().get(0).getName(), childName);

        // Nothing called on nestedGroup set this link; the back link comes from addNestedGroup on
        // the parent.
        assertEquals(nestedGroup.getParentGroups().size(), 1);
        for (LdapNestedGroup group : nestedGroup.getParentGroups()) {
            assertEquals(group.getName(), parentName);
        }

    }
}
