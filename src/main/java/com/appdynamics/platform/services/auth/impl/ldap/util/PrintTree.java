package com.appdynamics.platform.services.auth.impl.ldap.util;

import com.appdynamics.platform.services.auth.impl.ldap.LdapNestedGroup;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Prints LDAP group hierarchies as an indented tree, one group per line, starting from the groups
 * without parents. A group reached again through a loop is printed once more but not descended.
 */
public class PrintTree {

    private static final String INDENT = "    ";

    private final PrintStream out;

    public PrintTree() {
        this(System.out);
    }

    public PrintTree(PrintStream out) {
        this.out = out;
    }

    public void print(List<LdapNestedGroup> groups) {
        if (groups == null) {
            return;
        }
        for (LdapNestedGroup group : groups) {
            if (group.getParentGroups().isEmpty()) {
                print(group, 0, new HashSet<LdapNestedGroup>());
            }
        }
    }

    private void print(LdapNestedGroup group, int depth, Set<LdapNestedGroup> path) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append(INDENT);
        }
        line.append(group.getName()).append(" (").append(group.getProviderUniqueName()).append(')');
        out.println(line);
        if (!path.add(group)) {
            return;
        }
        for (LdapNestedGroup child : group.getNestedGroups()) {
            print(child, depth + 1, path);
        }
        path.remove(group);
    }
}
