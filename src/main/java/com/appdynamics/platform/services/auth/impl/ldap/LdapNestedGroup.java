package com.appdynamics.platform.services.auth.impl.ldap;

import com.appdynamics.platform.services.auth.model.LdapGroup;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * An LDAP group together with its place in the group hierarchy: the unique names of the groups it
 * contains as read from the directory, and the linked child and parent groups.
 */
public class LdapNestedGroup extends LdapGroup {

    /**
     * Provider unique names (DNs) of the groups that are members of this group.
     */
    private final Set<String> nestedGroupNames = new LinkedHashSet<>();

    private final List<LdapNestedGroup> nestedGroups = new ArrayList<>();

    private final List<LdapNestedGroup> parentGroups = new ArrayList<>();

    public LdapNestedGroup() {
        super();
    }

    public LdapNestedGroup(String groupDN, String name) {
        super(groupDN, name);
    }

    public void addNestedGroupName(String nestedGroupName) {
        nestedGroupNames.add(nestedGroupName);
    }

    public Set<String> getNestedGroupNames() {
        return nestedGroupNames;
    }

    /**
     * Links the given group as a member of this group; the member records this group as its parent.
     */
    public void addNestedGroup(LdapNestedGroup nestedGroup) {
        if (!nestedGroups.contains(nestedGroup)) {
            nestedGroups.add(nestedGroup);
        }
        nestedGroup.addParentGroup(this);
    }

    public List<LdapNestedGroup> getNestedGroups() {
        return nestedGroups;
    }

    public void addParentGroup(LdapNestedGroup parentGroup) {
        if (!parentGroups.contains(parentGroup)) {
            parentGroups.add(parentGroup);
        }
    }

    public List<LdapNestedGroup> getParentGroups() {
        return parentGroups;
    }
}
