/*
 * Builds a subtree search under the users base DN. The filter is the configured user filter, ANDed
 * with an OR of login-name equality conditions when IDs are given. Each entry becomes an LdapUser,
 * which is appended to the result and kept as currentUser. The strategy from the configuration
 * resource then decides how groups are found: none, the user's membership attribute, or a
 * secondary group search on the user's DN. MultiLevelSearchOperation passes the secondary entries
 * back before it handles the next primary entry, and that order is what ties them to currentUser.
 */
package com.appdynamics.platform.services.auth.impl.ldap.command;

import com.appdynamics.platform.services.auth.LdapConfigurationResource;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.ldap.LdapGroupsGraph;
import com.appdynamics.platform.services.auth.model.GroupsResolutionType;
import com.appdynamics.platform.services.auth.model.LdapGroup;
import com.appdynamics.platform.services.auth.model.LdapUser;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Searches the users of the users query, optionally only the users with the given login names,
 * and resolves their groups. With the USER_MEMBER strategy the groups come from the membership
 * attribute of the user; otherwise a group search for the user's DN is asked for as the secondary
 * search. Groups containing a user's group are added through the groups graph.
 */
public class UserSearchCommand implements LdapSearchCommand {

    private final LdapConfigurationResource ldapConfigurationResource;
    private final Model.LdapConfiguration ldapConfiguration;
    private final LdapGroupsGraph ldapGroupsGraph;
    private final List<LdapUser> result = new ArrayList<>();
    /**
     * The empty default means no login condition, so the whole users query is searched.
     */
    private Collection<String> userIds = Collections.emptyList();
    /**
     * Replaced on every primary entry; processSecondaryResponse assigns groups to whichever user
     * this holds.
     */
    private LdapUser currentUser;

    public UserSearchCommand(LdapConfigurationResource ldapConfigurationResource,
                             Model.LdapConfiguration ldapConfiguration,
                             LdapGroupsGraph ldapGroupsGraph) {
        this.ldapConfigurationResource = ldapConfigurationResource;
        this.ldapConfiguration = ldapConfiguration;
        this.ldapGroupsGraph = ldapGroupsGraph;
    }

    /**
     * Limits the search to the users with these login names.
     */
    public void setUserIds(Collection<String> userIds) {
        // Null is turned into an empty list so that buildFilter can call isEmpty without a check.
        this.userIds = userIds == null ? Collections.<String>emptyList() : userIds;
    }

    /**
     * For example, with login attribute uid, IDs alice and bob and no configured filter, the
     * result is the AND of (objectClass=*) and (|(uid=alice)(uid=bob)). With no IDs, the base
     * filter alone is returned.
     */
    public Filter buildFilter() throws LDAPException {
        Filter base = LdapFilters.parse(ldapConfiguration.getUserQueryFilter());
        List<Filter> conditions = new ArrayList<>(1);
        if (!userIds.isEmpty()) {
            List<Filter> idFilters = new ArrayList<>(userIds.size());
            for (String userId : userIds) {
                idFilters.add(Filter.createEqualityFilter(ldapConfiguration.getUserQueryLoginAttr(), userId));
            }
            conditions.add(Filter.createORFilter(idFilters));
        }
        return LdapFilters.and(base, conditions);
    }

    @Override
    public SearchRequest getPrimaryRequest() {
        try {
            // Only the attributes read in processPrimaryResponse are requested: login, display
            // name, email and group membership.
            return new SearchRequest(ldapConfiguration.getUserQueryBaseDn(), SearchScope.SUB, buildFilter(),
                    ldapConfiguration.getUserQueryLoginAttr(),
                    ldapConfiguration.getUserQueryDisplayNameAttr(),
                    ldapConfiguration.getUserQueryEmailAttr(),
                    ldapConfiguration.getUserQueryGroupsMembershipAttr());
        } catch (LDAPException e) {
            // LdapConnectionHandler.run maps this exception to INVALID_SEARCH_FILTER.
            throw new IllegalArgumentException("Invalid users query filter: " + ldapConfiguration.getUserQueryFilter(), e);
        }
    }

    @Override
    public LdapSearchCommand processPrimaryResponse(SearchResultEntry entry) {
        Model.User.Builder user = Model.User.newBuilder()
                .setSecurityProviderType(Model.SecurityProviderType.LDAP)
                .setProviderName(entry.getDN())
                .setProviderUniqueName(entry.getDN());
        // The name stays unset when the attribute is absent; LdapConnectionHandler.searchUsers
        // keys its map by this name.
        String name = entry.getAttributeValue(ldapConfiguration.getUserQueryLoginAttr());
        if (name != null) {
            user.setName(name);
        }
        String displayName = entry.getAttributeValue(ldapConfiguration.getUserQueryDisplayNameAttr());
        if (displayName != null) {
            user.setDisplayName(displayName);
        }
        String email = entry.getAttributeValue(ldapConfiguration.getUserQueryEmailAttr());
        if (email != null) {
            user.setEmail(email);
        }
        currentUser = new LdapUser(user.build());
        result.add(currentUser);

        // The strategy is looked up again for every entry. A null result is treated the same as
        // DISABLED.
        GroupsResolutionType strategy = ldapConfigurationResource.getGroupResolutionStrategy(ldapConfiguration);
        if (strategy == null || strategy == GroupsResolutionType.DISABLED) {
            return new NoOperationSearchCommand();
        }
        if (strategy == GroupsResolutionType.USER_MEMBER) {
            List<LdapGroup> groups = new ArrayList<>();
            String[] groupDNs = entry.getAttributeValues(ldapConfiguration.getUserQueryGroupsMembershipAttr());
            if (groupDNs != null) {
                for (String groupDN : groupDNs) {
                    // These groups carry only their DN and no name, because the user entry holds
                    // nothing else about them.
                    groups.add(new LdapGroup(groupDN));
                }
            }
            currentUser.setGroups(withParents(groups));
            return new NoOperationSearchCommand();
        }
        // The graph is passed as null so that the group search adds no ancestors itself;
        // withParents adds them once in processSecondaryResponse. Its filter is the groups filter
        // ANDed with membership attribute = user DN.
        GroupSearchCommand groupSearch = new GroupSearchCommand(ldapConfigurationResource, ldapConfiguration, null);
        groupSearch.setMemberName(entry.getDN());
        return groupSearch;
    }

    /**
     * The entries are the groups of the user of the last primary entry.
     */
    @Override
    public void processSecondaryResponse(Collection<SearchResultEntry> results) {
        // No user exists yet when no primary entry has been handled.
        if (currentUser == null) {
            return;
        }
        List<LdapGroup> groups = new ArrayList<>();
        for (SearchResultEntry entry : results) {
            // Each group keeps its DN and its name attribute; the description is not read.
            groups.add(new LdapGroup(entry.getDN(), entry.getAttributeValue(ldapConfiguration.getGroupsQueryNameAttr())));
        }
        currentUser.setGroups(withParents(groups));
    }

    @Override
    public Model.LdapConfiguration getConfiguration() {
        return ldapConfiguration;
    }

    public List<LdapUser> getResult() {
        return result;
    }

    /**
     * Keeps the given groups in order, then appends each group's ancestors. The LinkedHashSet
     * drops repeats. For example, if A is in B and B is in C, with maxDepth 2 the input [A] gives
     * [A, B, C].
     */
    private LdapGroup[] withParents(List<LdapGroup> groups) {
        Set<LdapGroup> all = new LinkedHashSet<>(groups);
        if (ldapGroupsGraph != null) {
            for (LdapGroup group : groups) {
                all.addAll(ldapGroupsGraph.getParentGroups(group));
            }
        }
        return all.toArray(new LdapGroup[0]);
    }
}
