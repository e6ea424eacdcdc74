/*
 * Builds one subtree search under the groups base DN and turns each returned entry into an
 * LdapGroup. The filter is the configured groups filter, ANDed with an equality condition on the
 * user membership attribute and one on the name attribute when setMemberName or setGroupName got a
 * non-empty value. When nesting is enabled and a graph was given, each found group is followed by
 * its ancestors from LdapGroupsGraph. No secondary search is ever requested. Results build up in
 * one list that is never cleared, so running the same instance again appends to it.
 */
package com.appdynamics.platform.services.auth.impl.ldap.command;

import com.appdynamics.platform.services.auth.LdapConfigurationResource;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.ldap.LdapGroupsGraph;
import com.appdynamics.platform.services.auth.model.LdapGroup;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Searches the groups of the groups query, optionally narrowed to the groups of one member or to
 * one group name. With nesting enabled and a groups graph, the groups containing a found group
 * are added to the result as well.
 */
public class GroupSearchCommand implements LdapSearchCommand {

    /**
     * Protected so that NestedGroupSearchCommand can read the configuration when it maps entries
     * in its own way.
     */
    protected final LdapConfigurationResource ldapConfigurationResource;
    protected final Model.LdapConfiguration ldapConfiguration;
    protected final LdapGroupsGraph ldapGroupsGraph;
    /**
     * Filled by processPrimaryResponse in the order entries arrive, with each group's ancestors
     * right after it.
     */
    private final List<LdapGroup> result = new ArrayList<>();
    private String memberName;
    private String groupName;

    public GroupSearchCommand(LdapConfigurationResource ldapConfigurationResource,
                              Model.LdapConfiguration ldapConfiguration,
                              LdapGroupsGraph ldapGroupsGraph) {
        this.ldapConfigurationResource = ldapConfigurationResource;
        this.ldapConfiguration = ldapConfiguration;
        this.ldapGroupsGraph = ldapGroupsGraph;
    }

    /**
     * Limits the search to the groups having this member (a user or group DN).
     */
    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    /**
     * Limits the search to the groups with this name.
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * An empty or blank configured filter becomes (objectClass=*). For example, with membership
     * attribute member, member name cn=a,dc=x and no group name, the result is the AND of that
     * base filter and (member=cn=a,dc=x). A malformed configured filter throws LDAPException.
     */
    public Filter buildFilter() throws LDAPException {
        Filter base = LdapFilters.parse(ldapConfiguration.getGroupsQueryFilter());
        List<Filter> conditions = new ArrayList<>(2);
        if (LdapFilters.isSet(memberName)) {
            conditions.add(Filter.createEqualityFilter(ldapConfiguration.getGroupsQueryUserMembershipAttr(), memberName));
        }
        if (LdapFilters.isSet(groupName)) {
            conditions.add(Filter.createEqualityFilter(ldapConfiguration.getGroupsQueryNameAttr(), groupName));
        }
        return LdapFilters.and(base, conditions);
    }

    @Override
    public SearchRequest getPrimaryRequest() {
        // The interface method declares no checked exception, so a parse failure is rethrown as
        // IllegalArgumentException; LdapConnectionHandler.run maps that to INVALID_SEARCH_FILTER.
        try {
            return new SearchRequest(ldapConfiguration.getGroupsQueryBaseDn(), SearchScope.SUB, buildFilter(),
                    getRequestedAttributes());
        } catch (LDAPException e) {
            throw new IllegalArgumentException("Invalid groups query filter: " + ldapConfiguration.getGroupsQueryFilter(), e);
        }
    }

    /**
     * The nested-groups member attribute is requested here so that NestedGroupSearchCommand can
     * read member DNs from the same search.
     */
    protected String[] getRequestedAttributes() {
        return new String[]{
                ldapConfiguration.getGroupsQueryNameAttr(),
                ldapConfiguration.getGroupsQueryDescriptionAttr(),
                ldapConfiguration.getGroupsQueryUserMembershipAttr(),
                ldapConfiguration.getGroupsQueryReferenceUserMembershipAttr(),
                ldapConfiguration.getNestedGroupsMemberAttr()};
    }

    @Override
    public LdapSearchCommand processPrimaryResponse(SearchResultEntry entry) {
        LdapGroup group = toGroup(entry);
        result.add(group);
        // How many levels of ancestors are added is bounded by the graph's maxDepth. The contains
        // check keeps a parent shared by several found groups from being added twice; it scans the
        // whole list once per parent.
        if (ldapConfiguration.getGroupsQueryNestingEnabled() && ldapGroupsGraph != null) {
            for (LdapGroup parent : ldapGroupsGraph.getParentGroups(group)) {
                if (!result.contains(parent)) {
                    result.add(parent);
                }
            }
        }
        // MultiLevelSearchOperation skips the secondary search when it receives this type.
        return new NoOperationSearchCommand();
    }

    /**
     * A group search asks for no secondary search.
     */
    @Override
    public void processSecondaryResponse(Collection<SearchResultEntry> results) {
        // Never reached through MultiLevelSearchOperation, because processPrimaryResponse never
        // asks for a secondary search.
        throw new UnsupportedOperationException("A group search has no secondary search");
    }

    @Override
    public Model.LdapConfiguration getConfiguration() {
        return ldapConfiguration;
    }

    public List<LdapGroup> getResult() {
        return result;
    }

    /**
     * The group of an entry: its DN, its name and its description.
     */
    protected LdapGroup toGroup(SearchResultEntry entry) {
        // getAttributeValue gives the first value, or null when the entry lacks the attribute, so
        // name and description may be null.
        LdapGroup group = new LdapGroup(entry.getDN(), entry.getAttributeValue(ldapConfiguration.getGroupsQueryNameAttr()));
        group.setDescription(entry.getAttributeValue(ldapConfiguration.getGroupsQueryDescriptionAttr()));
        return group;
    }
}
