/*
 * Indexes a list of nested groups by DN and links each group to the groups it names as nested, so
 * that ancestors can be looked up. The graph is built once in the constructor. getParentGroups
 * finds a group by its DN, walks parent links up to maxDepth levels, and returns plain LDAPGroup
 * copies carrying DN and name.
 */
package com.fenvetra.ee.controller.beans.model.ldap;

import com.fenvetra.ee.controller.api.dto.LDAPGroup;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LDAPGroupsGraph {

    private final Map<String, LDAPNestedGroup> groupGraph;
    private final int maxDepth;

    public LDAPGroupsGraph(List<LDAPNestedGroup> groups, int limit) {
        this.maxDepth = limit;
        if (groups == null) {
            this.groupGraph = new HashMap<String, LDAPNestedGroup>(0);
            return ;

        }
        this.groupGraph = new HashMap<String, LDAPNestedGroup>(groups.size());
        for (LDAPNestedGroup group : groups) {
            // When two groups share a DN, the later one replaces the earlier in the index.
            this.groupGraph.put(group.getProviderUniqueName(), group);
        }
        connectGroups(this.groupGraph);
    }

    /**
     * Lookup goes by providerUniqueName only, so the argument need not be the same object that was
     * indexed.
     */
    public Set<LDAPGroup> getParentGroups(LDAPGroup group) {
        Set<LDAPNestedGroup> nestedParents = new HashSet<LDAPNestedGroup>();
        LDAPNestedGroup nestedGroup = groupGraph.get(group.getProviderUniqueName());
        if (null != nestedGroup) {
            nestedGroup.getParents(this.maxDepth, nestedParents);
        }
        // An unknown group, or one without parents, yields an immutable empty set.
        if (nestedParents.isEmpty()) {
            return Collections.emptySet();
        }
        Set<LDAPGroup> parentGroups = new HashSet<LDAPGroup>(nestedParents.size());
        for (LDAPNestedGroup parent : nestedParents) {
            parentGroups.add(new LDAPGroup(parent.getProviderUniqueName(), parent.getName()));
        }
        return parentGroups;
    }

    private void connectGroups(Map<String, LDAPNestedGroup> groupGraph) {
        Iterator<Map.Entry<String, LDAPNestedGroup>> iterator = groupGraph.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, LDAPNestedGroup> entry = iterator.next();
            if (null == entry.getValue()) { // drop entries without a group
                iterator.remove();
            }
            // Names that match no indexed DN are skipped, so links only form between groups in the
            // input list; each link also records this group as the referenced group's parent.
            for (String dn : entry.getValue().getNestedGroupNames()) {
                LDAPNestedGroup referencedGroup = groupGraph.get(dn);
                if (null == referencedGroup) {
                    continue;
                }
                entry.getValue().addNestedGroup(referencedGroup);
            }
        }
    }
}
