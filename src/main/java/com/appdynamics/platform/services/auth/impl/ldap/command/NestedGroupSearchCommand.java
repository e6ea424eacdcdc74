/*
 * Runs the same search as GroupSearchCommand, with the same base DN, filter and requested
 * attributes, but handles entries differently. Each entry becomes an LdapNestedGroup holding every
 * value of the nested-groups member attribute as a member DN. No graph lookup happens and no
 * secondary search is asked for. Linking groups to their parents is left to LdapGroupsGraph, which
 * reads these names.
 */
package com.appdynamics.platform.services.auth.impl.ldap.command;

import com.appdynamics.platform.services.auth.LdapConfigurationResource;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.ldap.LdapGroupsGraph;
import com.appdynamics.platform.services.auth.impl.ldap.LdapNestedGroup;
import com.unboundid.ldap.sdk.SearchResultEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches all groups of the groups query together with the DNs of their member groups, the input
 * of the {@link LdapGroupsGraph}.
 */
public class NestedGroupSearchCommand extends GroupSearchCommand {

    /**
     * Kept apart from the inherited result list, which stays empty because this override never
     * calls the parent's handler.
     */
    private final List<LdapNestedGroup> groups = new ArrayList<>();

    public NestedGroupSearchCommand(LdapConfigurationResource ldapConfigurationResource,
                                    Model.LdapConfiguration ldapConfiguration,
                                    LdapGroupsGraph ldapGroupsGraph) {
        super(ldapConfigurationResource, ldapConfiguration, ldapGroupsGraph);
    }

    @Override
    public LdapSearchCommand processPrimaryResponse(SearchResultEntry entry) {
        LdapNestedGroup group = new LdapNestedGroup(entry.getDN(),
                entry.getAttributeValue(ldapConfiguration.getGroupsQueryNameAttr()));
        group.setDescription(entry.getAttributeValue(ldapConfiguration.getGroupsQueryDescriptionAttr()));
        // Null when the entry has no such attribute. Values are stored as read; the graph
        // lowercases them, and duplicates collapse in the group's set.
        String[] members = entry.getAttributeValues(ldapConfiguration.getNestedGroupsMemberAttr());
        if (members != null) {
            for (String member : members) {
                group.addNestedGroupName(member);
            }
        }
        groups.add(group);
        return new NoOperationSearchCommand();
    }

    public List<LdapNestedGroup> getGroups() {
        return groups;
    }
}
