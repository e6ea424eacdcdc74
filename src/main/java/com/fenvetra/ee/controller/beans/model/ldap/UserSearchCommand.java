/*
 * Turns an LDAP configuration plus optional criteria (login ids, a free-text query, a group name)
 * into one subtree user search, converts each returned entry into an LDAPUser and attaches that
 * user's groups. The caller takes getPrimaryRequest, passes each returned entry to
 * processPrimaryResponse and, when the command it gets back is a GroupSearchCommand, runs it and
 * hands those entries to processSecondaryResponse before moving to the next user entry. Depending
 * on the configured resolution strategy, groups come either from a membership attribute on the
 * user entry or from that per-user group search. In both cases a single shared GroupSearchCommand
 * converts them.
 */
package com.fenvetra.ee.controller.beans.model.ldap;

import com.fenvetra.ee.controller.api.constants.LDAPExceptionType;
import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;
import com.fenvetra.ee.controller.api.dto.LDAPGroup;
import com.fenvetra.ee.controller.api.dto.LDAPUser;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.exceptions.LDAPAccessException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 *
 *   UserSearchCommand allows for:
 *
 *   1. Searching for a particular set of users
 *   2. Searching for all users
 *   3. Searching for users associated to a particular group
 *   4. Searching for a list of users given their ids
 *
 */
public class UserSearchCommand extends ALDAPSearchCommand implements LDAPSearchCommand
{
    /**
     * Login values that restrict the search; an empty collection adds no id clause. setUserIds
     * replaces the whole collection, and a null value there also skips the clause.
     */
    private Collection<String> userIds = new LinkedList<>();

    /**
     * Users in the order their entries were processed; processSecondaryResponse always writes to
     * the last one.
     */
    private final LinkedList<LDAPUser> result = new LinkedList<LDAPUser>();

    /**
     * One GroupSearchCommand is reused for every user to turn group entries or group DNs into
     * LDAPGroup objects, so its result list is state shared across the per-user steps.
     */
    private final GroupSearchCommand cachedGroupProcessor;

    /**
     * Graph of already processed groups, handed to every GroupSearchCommand this class creates.
     */
    private final LDAPGroupsGraph cachedGroupsGraph;

     /**
      * Paging position and page size, both -1 until a caller sets them; this class only stores
      * them for whoever runs the search.
      */
     private int offset;

     private int numberOfResults;

     /**
      * Paging state and sort attribute, likewise only stored and returned here.
      */
     private byte[] cookie;

     private String sortField;

     /**
      * When non-empty, limits users to those whose group-membership attribute equals this value;
      * see getGroupNameFilter.
      */
     private String groupName;

    /**
     * A null configuration is rejected with IllegalArgumentException, and validate() runs before
     * any field reads the configuration.
     */
    public UserSearchCommand(LDAPConfiguration configuration,
                           LDAPGroupsGraph cachedGroupsGraph) throws ServerException {
        this.cachedGroupsGraph = cachedGroupsGraph;
        // Validate configuration
        if (null == configuration) {
            throw new IllegalArgumentException("Invalid Configuration");
        }
        configuration.validate();
        this.configuration = configuration;
        this.cachedGroupProcessor = initializeGroupProcessor(configuration, cachedGroupsGraph);
        // -1 marks offset and page size as not requested.
        this.numberOfResults = -1;
        this.offset = -1;
    }

    /**
     * Registers the user attributes to fetch, then searches the whole subtree under the user base
     * DN with the filter from buildFilter. Any LDAPException while building the request becomes an
     * LDAPAccessException with INVALID_SEARCH_CONFIG.
     */
    public SearchRequest getPrimaryRequest() throws ServerException {
        try {
            addAttributes();
            String baseDN = getConfiguration().getUserQuery().getBaseDN();
            logRequestDetails(baseDN);
            SearchRequest request = new SearchRequest(baseDN, SearchScope.SUB, buildFilter(), getAttributes());
            return request;
        } catch (LDAPException e) {
            throw new LDAPAccessException(e, LDAPExceptionType.INVALID_SEARCH_CONFIG);
        }
    }

    /**
     * Converts one user entry, appends it to result and returns the follow-up command the caller
     * must run to get that user's groups, or a no-op command.
     */
    public LDAPSearchCommand processPrimaryResponse(SearchResultEntry entry) throws ServerException {
        LDAPUser user = buildUser(entry);
        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, " user search response " + user);
        result.add(user);
        return getSecondaryRequest(entry);
    }

    /**
     * Must follow the processPrimaryResponse call for the same user, because the groups go onto
     * result.getLast(). With no user added yet, getLast throws NoSuchElementException.
     */
    public void processSecondaryResponse(Collection<SearchResultEntry> entries) throws ServerException {
        // Update the groups for the user last added to the results
        cachedGroupProcessor.clearResults();
        for (SearchResultEntry searchResultEntry : entries) {
            cachedGroupProcessor.processPrimaryResponse(searchResultEntry);
        }

        List<LDAPGroup> userGroups = cachedGroupProcessor.getResult();
        result.getLast().setGroups(userGroups.toArray(new LDAPGroup[userGroups.size()]));
    }

    public List<LDAPUser> getResult() {
        return result;
    }

    /**
     * Builds the follow-up search that looks up the groups the user belongs to, if the group strategy needs one.
     *
     * @param entry the record from which to extract information
     * @return a group search command for the user, or a no-op command if no group search is needed or possible
     */
    private LDAPSearchCommand getSecondaryRequest(SearchResultEntry entry) throws ServerException {
        // Under USER_MEMBER, buildUser already read the groups from the user entry, so no second
        // search is issued.
        if (!needsSecondarySearch()) {
            return new NoOperationSearchCommand();
        }
        GroupSearchCommand command = new GroupSearchCommand(getConfiguration(), cachedGroupsGraph);
        // The group search key is the user's value of the groups query's referenced membership
        // attribute when one is configured, otherwise the user's DN. For example, with that
        // attribute set to uid and uid=alice, the key is alice.
        String memberSearchKey = isCustomUserMembershipAttributeProvided() ? entry.getAttributeValue(getConfiguration().getGroupsQuery().getReferencedUserMembershipAttribute())
                : entry.getDN();
        // An entry lacking that attribute gives an empty key, and no group search is run for it.
        if (StringUtils.isEmpty(memberSearchKey)) {
            return new NoOperationSearchCommand();
        }
        command.setMemberName(memberSearchKey);
        return command;
    }

    private boolean isCustomUserMembershipAttributeProvided() {
        return !StringUtils.isEmpty(getConfiguration().getGroupsQuery().getReferencedUserMembershipAttribute());
    }

    /**
     * Prepare a processor for converting SearchResultEntries into LDAPGroups
     * @param configuration the LDAP configuration to use for the group attribute search
     * @param cachedGroupGraph a reference to already processed groups
     * @return an instance of the group command or null if the group strategy does not require groups processors.
     */
    private GroupSearchCommand initializeGroupProcessor(LDAPConfiguration configuration, LDAPGroupsGraph cachedGroupGraph) throws ServerException {
        if (configuration.getGroupResolutionStrategy() == LDAPConfiguration.GroupsResolutionType.USER_MEMBER
            && configuration.getGroupResolutionStrategy() == LDAPConfiguration.GroupsResolutionType.DISABLED)
        {
            return null;
        }
        return new GroupSearchCommand(configuration, cachedGroupGraph);
    }

    /**
     * Only USER_MEMBER skips the per-user group search.
     */
    private boolean needsSecondarySearch()
    {
        return getConfiguration().getGroupResolutionStrategy() != LDAPConfiguration.GroupsResolutionType.USER_MEMBER;
    }

    /**
     * Combines up to four optional parts with AND: the configured user filter, an OR of
     * login-attribute equalities for the user ids, an OR of substring matches on the query string,
     * and the group-name equality. For example, filter (objectClass=person), ids alice and bob and
     * login attribute uid give (&(objectClass=person)(|(uid=alice)(uid=bob))).
     */
    protected Filter buildFilter() throws LDAPException {
        Filter filter = null;

        if (!StringUtils.isEmpty(getConfiguration().getUserQuery().getFilter())) {
            filter = Filter.create(getConfiguration().getUserQuery().getFilter());
        }

        if (null != userIds && userIds.size() > 0) {
            // A set of user ids has been specified.
            Filter userFilter = null;

            // Create a set of filters, one for each userId
            List<Filter> filters = new LinkedList<Filter>();
            for (String uid : userIds) {
                // Empty ids are skipped rather than becoming an empty equality match.
                if (StringUtils.isEmpty(uid)) {
                    continue;
                }
                Filter userIdFilter = Filter.createEqualityFilter(getConfiguration().getUserQuery().getLoginAttribute(), uid);
                filters.add(userIdFilter);
            }

            // Combine the filters into an OR filter
            if (filters.size() == 1) {
                // One id needs no OR wrapper, e.g. (uid=alice) alone.
                userFilter = filters.get(0);
            } else {
                userFilter = Filter.createORFilter(filters);
            }

            if (null == filter) {
                filter = userFilter;
            } else {
                // Add the new filter to the existing filter
                filter = Filter.createANDFilter(filter, userFilter);
            }
        }

        // The query string matches as a contains substring. Query jo with login attribute uid and
        // display name cn gives (|(uid=*jo*)(cn=*jo*)), plus an email clause when an email
        // attribute is configured.
        if (getQueryString() != null && getQueryString().length() > 0) {

            String[] queries = new String[1];
            queries[0] = getQueryString();
            ArrayList<Filter> filterList = new ArrayList<Filter>();

            Filter usernameFilter = Filter.createSubstringFilter(getConfiguration().getUserQuery().getLoginAttribute(), null, queries, null);
            filterList.add(usernameFilter);

            Filter nameFilter = Filter.createSubstringFilter(getConfiguration().getUserQuery().getDisplayNameAttribute(), null, queries, null);
            filterList.add(nameFilter);

            if (null != getConfiguration().getUserQuery().getEmailAttribute()) {
                Filter emailFilter = Filter.createSubstringFilter(getConfiguration().getUserQuery().getEmailAttribute(), null, queries, null);
                filterList.add(emailFilter);
            }

            Filter combinedAttributeFilter = Filter.createORFilter(filterList);
            if (null == filter) {
                filter = combinedAttributeFilter;
            } else {
                filter = Filter.createANDFilter(filter, combinedAttributeFilter);
            }


        }

        // The group restriction is ANDed last, after the id and query clauses.
        Filter groupNameFilter = getGroupNameFilter();
        if (groupNameFilter != null) {
            if (null == filter) {
                filter = groupNameFilter;

            } else {
                filter = Filter.createANDFilter(filter, groupNameFilter);
            }
        }

        if (null != filter) {
            return filter;
        } else {
            // With no part present, objectClass=* matches every entry, so the search returns all
            // users under the base DN.
            return Filter.create("objectClass=*");
        }
    }

    /**
     * Returns an equality filter on the user query's group-membership attribute for the group
     * name. It returns null when the name is empty or no such attribute is configured, which
     * leaves the combined filter unchanged.
     */
    protected Filter getGroupNameFilter() {

        if (getGroupName() != null && getGroupName().length() != 0) {

            if (getConfiguration().getUserQuery() != null &&
                    getConfiguration().getUserQuery().getGroupsMembershipAttribute() != null &&
                    getConfiguration().getUserQuery().getGroupsMembershipAttribute().length() != 0) {

                Filter groupsFilter = Filter.createEqualityFilter(getConfiguration().getUserQuery().getGroupsMembershipAttribute(),
                        getGroupName());

                return groupsFilter;
            }
        }

        return null;
    }

    @Override
    protected Logger getLogger() {
        return logger;
    }

    /**
     * These four attributes are the ones buildUser reads from each entry.
     */
    private void addAttributes() {
        addAttribute(getConfiguration().getUserQuery().getDisplayNameAttribute());
        addAttribute(getConfiguration().getUserQuery().getLoginAttribute());
        addAttribute(getConfiguration().getUserQuery().getGroupsMembershipAttribute());
        addAttribute(getConfiguration().getUserQuery().getEmailAttribute());
    }

    /**
     * Maps an entry to an LDAPUser: the name comes from the login attribute, the display name
     * falls back to that name, the email falls back to null, and the DN becomes the
     * provider-unique name.
     */
    private LDAPUser buildUser(SearchResultEntry entry) {
        LDAPUser user = new LDAPUser();
        user.setName(entry.getAttributeValue(getConfiguration().getUserQuery().getLoginAttribute()));
        user.setDisplayName(getStringAttributeValue(entry, getConfiguration().getUserQuery().getDisplayNameAttribute(), user.getName()));
        user.setEmail(getStringAttributeValue(entry, getConfiguration().getUserQuery().getEmailAttribute(), null));
        // Each built user gets a fresh random UUID string as its password, not a value taken from
        // the entry.
        user.setPassword(UUID.randomUUID().toString());
        user.setSecurityProviderType(SecurityProviderType.LDAP);
        user.setProviderUniqueName(entry.getDN());

        // Under USER_MEMBER, group DNs come from the user entry itself and are resolved through
        // the shared group processor instead of a second search.
        if (LDAPConfiguration.GroupsResolutionType.USER_MEMBER == configuration.getGroupResolutionStrategy()) {
             String[] groupDNs = entry.getAttributeValues(getConfiguration().getUserQuery().getGroupsMembershipAttribute());
            //the processor will determine if the cache graph needs to be refreshed
             if (null != groupDNs) {
                 cachedGroupProcessor.addGroupDNs(groupDNs);
                 user.setGroups(cachedGroupProcessor.getResult().toArray(new LDAPGroup[groupDNs.length]));
            }
        }
        
        return user;
    }

    /**
     * Falls back to defaultValue when the attribute name is empty or the entry has no value for
     * it. For example, an entry with no display-name value gets the login name as its display
     * name.
     */
    private String getStringAttributeValue(SearchResultEntry entry, String attributeKey, String defaultValue) {
        if (StringUtils.isEmpty(attributeKey)) {
            return defaultValue;
        }
        String value = entry.getAttributeValue(attributeKey);
        if (StringUtils.isEmpty(value)) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Keeps the caller's collection rather than copying it, so later changes to it show up in the
     * next buildFilter.
     */
    public void setUserIds(Collection<String> userIds) {
        this.userIds = userIds;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getNumberOfResults() {
        return numberOfResults;
    }

    public void setNumberOfResults(int numberOfResults) {
        this.numberOfResults = numberOfResults;
    }

    public byte[] getCookie() {
        return cookie;
    }

    public void setCookie(byte[] cookie) {
        this.cookie = cookie;
    }

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    private static final Logger logger = Logger.getLogger(UserSearchCommand.class.getName());

    /**
     * Includes the ids, results and group helpers; paging fields and the group name are left out.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UserSearchCommand{");
        sb.append("userIds=").append(userIds);
        sb.append(", result=").append(result);
        sb.append(", cachedGroupProcessor=").append(cachedGroupProcessor);
        sb.append(", cachedGroupsGraph=").append(cachedGroupsGraph);
        sb.append('}');
        return sb.toString();
    }
}
