package com.appdynamics.platform.services.auth.impl.ldap;

import com.appdynamics.platform.services.auth.model.LdapGroup;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The membership graph of LDAP groups, built once from the nested groups of a directory. It
 * answers which groups a group belongs to, directly or through other groups, up to a maximum
 * number of levels. Group unique names (DNs) compare ignoring case; loops in the directory are
 * followed only once.
 */
public class LdapGroupsGraph {

    private final int maxDepth;

    /**
     * Unique name of a group to the groups it is a direct member of.
     */
    private final Map<String, Set<LdapNestedGroup>> parentsByName = new HashMap<>();

    public LdapGroupsGraph(List<LdapNestedGroup> groups, int maxDepth) {
        this.maxDepth = maxDepth;
        if (groups == null) {
            return;
        }
        Map<String, LdapNestedGroup> groupsByName = new LinkedHashMap<>();
        for (LdapNestedGroup group : groups) {
            if (group != null && group.getProviderUniqueName() != null) {
                groupsByName.put(key(group.getProviderUniqueName()), group);
            }
        }
        for (LdapNestedGroup group : groups) {
            if (group == null) {
                continue;
            }
            for (String memberName : group.getNestedGroupNames()) {
                addParent(memberName, group);
            }
            for (LdapNestedGroup member : group.getNestedGroups()) {
                addParent(member.getProviderUniqueName(), group);
            }
            for (LdapNestedGroup parent : group.getParentGroups()) {
                addParent(group.getProviderUniqueName(), parent);
            }
        }
    }

    /**
     * The groups the given group belongs to, at most maxDepth levels up, as plain LDAP groups
     * (unique name and name). The group itself is never part of the result.
     */
    public Set<LdapGroup> getParentGroups(LdapGroup group) {
        if (group == null || group.getProviderUniqueName() == null || parentsByName.isEmpty()) {
            return Collections.emptySet();
        }
        String start = key(group.getProviderUniqueName());
        Set<LdapGroup> result = new LinkedHashSet<>();
        Set<String> visited = new HashSet<>();
        visited.add(start);
        Deque<String> level = new ArrayDeque<>();
        level.add(start);
        for (int depth = 0; depth < maxDepth && !level.isEmpty(); depth++) {
            Deque<String> next = new ArrayDeque<>();
            for (String name : level) {
                for (LdapNestedGroup parent : parentsOf(name)) {
                    String parentKey = key(parent.getProviderUniqueName());
                    if (visited.add(parentKey)) {
                        result.add(new LdapGroup(parent.getProviderUniqueName(), parent.getName()));
                        next.add(parentKey);
                    }
                }
            }
            level = next;
        }
        return result;
    }

    private Collection<LdapNestedGroup> parentsOf(String name) {
        Set<LdapNestedGroup> parents = parentsByName.get(name);
        return parents == null ? Collections.<LdapNestedGroup>emptySet() : parents;
    }

    private void addParent(String memberName, LdapNestedGroup parent) {
        if (memberName == null || parent == null || parent.getProviderUniqueName() == null) {
            return;
        }
        parentsByName.computeIfAbsent(key(memberName), k -> new LinkedHashSet<>()).add(parent);
    }

    private static String key(String providerUniqueName) {
        return providerUniqueName.toLowerCase(Locale.ROOT);
    }
}
