/*
 * Collects nested group definitions from the primary search and never runs a secondary one. Each
 * entry becomes an LDAPNestedGroup that holds the entry's name, description, DN and the DNs listed
 * in the membership attribute. addExtendedAttributes adds that attribute to the request so the
 * entries carry it. Groups build up across calls in the order the entries arrive, and getGroups
 * exposes them read-only.
 */
package com.fenvetra.ee.controller.beans.model.ldap;

import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.unboundid.ldap.sdk.SearchResultEntry;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A Search Command that builds specifically for Nested Groups.
 */
public class NestedGroupSearchCommand extends GroupSearchCommand {

    private final List<LDAPNestedGroup> groups = new LinkedList<LDAPNestedGroup>();

    public NestedGroupSearchCommand(LDAPConfiguration configuration) throws ServerException {
        super(configuration);
    }
    
    @Override
    protected void addExtendedAttributes() {
        addAttribute(getConfiguration().getGroupsQuery().getEffectiveGroupMembershipAttribute());
    }

    @Override
    public LDAPSearchCommand processPrimaryResponse(SearchResultEntry entry) throws ServerException {
        LDAPNestedGroup group = buildGroup(entry);
        logGroupSearchResponse(group);
        groups.add(group);
        // Returning the no-op command makes MultiLevelSearchOperation skip the secondary search
        // for this entry.
        return new NoOperationSearchCommand();
    }

    private LDAPNestedGroup buildGroup(SearchResultEntry entry) {
        LDAPNestedGroup group = new LDAPNestedGroup();
        // The name and description are read only when their attribute names are configured as
        // non-empty. Otherwise they stay at the group's defaults.
        if (!StringUtils.isEmpty(getConfiguration().getGroupsQuery().getNameAttribute())) {
            group.setName(entry.getAttributeValue(getConfiguration().getGroupsQuery().getNameAttribute()));
        }
        if (!StringUtils.isEmpty(getConfiguration().getGroupsQuery().getDescriptionAttribute())) {
            group.setDescription(entry.getAttributeValue(getConfiguration().getGroupsQuery().getDescriptionAttribute()));
        }
        group.setProviderUniqueName(entry.getDN());
        // UnboundID returns null when the entry lacks the attribute, so a group with no members
        // skips the loop.
        String[] childGroupDns = entry.getAttributeValues(getConfiguration().getGroupsQuery().getEffectiveGroupMembershipAttribute());
        if (null != childGroupDns) {
            for (String dn : childGroupDns) {
                // Only the child DNs are recorded here. Turning them into group objects happens
                // elsewhere.
                group.addNestedGroupName(dn);
            }
        }
        return group;
    }

    public List<LDAPNestedGroup> getGroups() {
        // This is a read-only view, not a copy, so groups added later show up in it.
        return Collections.unmodifiableList(groups);
    }
}
