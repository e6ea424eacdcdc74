/*
 * Group node that keeps links to child groups, its parent groups, and the DNs of its nested groups
 * as read from the directory. addNestedGroup sets both directions of a link at once. getParents
 * collects ancestors up to a depth limit.
 */
package com.fenvetra.ee.controller.beans.model.ldap;

import com.fenvetra.ee.controller.api.dto.LDAPGroup;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class LDAPNestedGroup extends LDAPGroup {
    private final List<LDAPNestedGroup> nestedGroups = new LinkedList<LDAPNestedGroup>();
    private final Set<LDAPNestedGroup> parentGroups = new HashSet<LDAPNestedGroup>();
    private final List<String> nestedGroupNames = new LinkedList<String>();

    /**
     * Registers this group as the child's parent before storing the child, keeping the two link
     * directions consistent; null is ignored.
     */
    public void addNestedGroup(LDAPNestedGroup group) {
        if (null == group) {
            return;
        }
        group.addParentGroup(this);
        this.nestedGroups.add(group);
    }

    public void addNestedGroupName(String groupName) {
        if (StringUtils.isEmpty(groupName)) {
            return;
        }
        this.nestedGroupNames.add(groupName);
    }

    public void addParentGroup(LDAPNestedGroup group) {
        this.parentGroups.add(group);
    }

    /**
     * Depth counts levels; for example, maxDepth 2 collects parents and grandparents. The shared
     * set removes duplicates, while the depth bound alone ends recursion, including when parent
     * links form a cycle.
     */
    public void getParents(int maxDepth, Set<LDAPNestedGroup> parents) {
        if (maxDepth <= 0) {
            return ;
        }
        if (this.parentGroups.isEmpty()) {
            return ;
        }

        for (LDAPNestedGroup group : this.parentGroups) {
            parents.add(group);
            group.getParents(maxDepth - 1, parents);
        }
    }

    @Override
    public String toString() {
        return "LDAPNestedGroup{} " +  super.toString();
    }

    /*
     Getters only .. no need for setter.
     */

    public List<String> getNestedGroupNames() {
        return Collections.unmodifiableList(nestedGroupNames);
    }

    public List<LDAPNestedGroup> getNestedGroups() {
        return Collections.unmodifiableList(nestedGroups);
    }

    public Set<LDAPNestedGroup> getParentGroups() {
        return Collections.unmodifiableSet(parentGroups);
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashing stay those of LDAPGroup, so link lists play no part in set
        // membership.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
