/*
 * Builds and processes LDAP group searches: by group name, by member value, or for all groups
 * matching the configured groups filter. getPrimaryRequest gathers attribute names and the filter
 * into a subtree search under the configured groups base DN. Each returned entry becomes an
 * LDAPGroup through processPrimaryResponse and is appended to an internal result list, with no
 * follow-up stage. Results can also be seeded directly from DNs. When nesting is enabled and a
 * group graph was supplied, getResult adds the ancestors of the direct groups.
 */
package com.fenvetra.ee.controller.beans.model.ldap;

import com.fenvetra.ee.controller.api.constants.LDAPExceptionType;
import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;
import com.fenvetra.ee.controller.api.dto.LDAPGroup;
import com.fenvetra.ee.controller.api.exceptions.LDAPAccessException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class GroupSearchCommand extends ALDAPSearchCommand implements LDAPSearchCommand {

	private String groupName; // used when searching by group name
	private String memberName; // used when searching by group member name and is exclusive with groupName
	/**
	 * Null when built with the single-argument constructor, which turns off ancestor expansion in
	 * getResult.
	 */
	private final LDAPGroupsGraph cachedGroupGraph;
	private final List<LDAPGroup> result = new LinkedList<LDAPGroup>();
	private static final Logger logger = Logger.getLogger(GroupSearchCommand.class.getName());

	/**
	 * The configuration is validated before it is stored, so a command is never built around a
	 * configuration that validate rejects.
	 */
	public GroupSearchCommand(LDAPConfiguration configuration, LDAPGroupsGraph groupsGraph) throws ServerException {
		this.cachedGroupGraph = groupsGraph;
		if (null == configuration) {
			throw new IllegalArgumentException("Invalid Configuration");
		}
		configuration.validate();
		this.configuration = configuration;
	}

	public GroupSearchCommand(LDAPConfiguration configuration) throws ServerException {
		this.cachedGroupGraph = null;
		if (null == configuration) {
			throw new IllegalArgumentException("Invalid Configuration");
		}
		configuration.validate();
		this.configuration = configuration;
	}

	/**
	 * Builds the group search request from the simple and extended attributes and the configured filter.
	 */
	@Override
	public SearchRequest getPrimaryRequest() throws ServerException {
		// LDAPException from parsing the configured filter string or building the request is
		// reported as INVALID_SEARCH_CONFIG.
		try {
			addSimpleAttributes();
			addExtendedAttributes();
			String baseDN = getConfiguration().getGroupsQuery().getBaseDN();
			logRequestDetails(baseDN);
			SearchRequest request = new SearchRequest(baseDN, SearchScope.SUB, buildFilter(), getAttributes());
			return request;
		} catch (LDAPException e) {
			throw new LDAPAccessException(e, LDAPExceptionType.INVALID_SEARCH_CONFIG);
		}
	}

	@Override
	public LDAPSearchCommand processPrimaryResponse(SearchResultEntry entry) throws ServerException {
		LDAPGroup group = buildGroup(entry);
		logGroupSearchResponse(group);
		result.add(group);
		// Returning NoOperationSearchCommand tells the caller that no further search stage follows
		// this entry.
		return new NoOperationSearchCommand();
	}

	@Override
	public void processSecondaryResponse(Collection<SearchResultEntry> entries) throws ServerException {
		// currently not supported in group search command.
	}

	/**
	 * Replaces any earlier results; a null array leaves the list empty, and each group carries
	 * only its DN.
	 */
	public void addGroupDNs(String[] groupDNs) {
		result.clear();
		if(null == groupDNs) {
			return;
		}
		for(String dn : groupDNs) {
			LDAPGroup group = new LDAPGroup(dn);
			this.result.add(group);
		}
	}

	@Override
	protected Filter buildFilter() throws LDAPException {

		// For example, the configured filter "(objectClass=group)" plus a member name yields an
		// AND of that filter and an equality match on the membership attribute. A group name is
		// matched on the name attribute in the same way. With neither set and no configured
		// filter, a presence filter on the name attribute matches every entry that has a name.
		Filter filter = null;
		if (!StringUtils.isEmpty(getConfiguration().getGroupsQuery().getFilter())) {
			filter = Filter.create(getConfiguration().getGroupsQuery().getFilter());
		}

		// memberName is tested first, but the setters clear each other, so at most one criterion
		// applies.
		if (!StringUtils.isEmpty(memberName)) {
			Filter userDNFilter =
				Filter.createEqualityFilter(getConfiguration().getGroupsQuery().getUserMembershipAttribute(), memberName);
			if (null == filter) {
				return userDNFilter;
			}
			return Filter.createANDFilter(new Filter[] {filter, userDNFilter});
		}

		if (!StringUtils.isEmpty(groupName)) {
			Filter nameFilter =
				Filter.createEqualityFilter(getConfiguration().getGroupsQuery().getNameAttribute(), groupName);
			if (null == filter) {
				return nameFilter;
			}
			filter = Filter.createANDFilter(new Filter[] {filter, nameFilter});
			return filter;
		}

		if (null != filter) {
			return filter;
		}
		return Filter.createPresenceFilter(getConfiguration().getGroupsQuery().getNameAttribute());
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}

	/**
	 * addAttribute drops unset names, so only configured attributes are requested.
	 */
	protected void addSimpleAttributes() {
		addAttribute(getConfiguration().getGroupsQuery().getNameAttribute());
		addAttribute(getConfiguration().getGroupsQuery().getDescriptionAttribute());
		addAttribute(getConfiguration().getGroupsQuery().getUserMembershipAttribute());
		addAttribute(getConfiguration().getGroupsQuery().getDynamicGroupsMemberAttribute());
		addAttribute(getConfiguration().getGroupsQuery().getReferencedUserMembershipAttribute());
	}

	/**
	 * Nothing extended in Command level now, Add at client level
	 */
	protected void addExtendedAttributes() {

	}

	/**
	 * Name and description are read only when their attribute is configured. The entry DN becomes
	 * providerUniqueName, the key LDAPGroupsGraph uses for lookup.
	 */
	private LDAPGroup buildGroup(SearchResultEntry entry) {

		LDAPGroup group = new LDAPGroup();
		if (!StringUtils.isEmpty(getConfiguration().getGroupsQuery().getNameAttribute())) {
			group.setName(entry.getAttributeValue(getConfiguration().getGroupsQuery().getNameAttribute()));
		}
		if (!StringUtils.isEmpty(getConfiguration().getGroupsQuery().getDescriptionAttribute())) {
			group.setDescription(entry.getAttributeValue(getConfiguration().getGroupsQuery()
					.getDescriptionAttribute()));
		}

		group.setProviderUniqueName(entry.getDN());
		return group;
	}

	protected void logGroupSearchResponse(LDAPGroup group) {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, " group search response " + group);
		}
	}

	public void clearResults() {
		this.result.clear();
	}

	public List<LDAPGroup> getResult() {
		// Direct groups come first, then the combined ancestors; the HashSet removes ancestors
		// shared by several direct groups, and its order is not defined.
		if (this.configuration.getGroupsQuery().isNestingEnabled() && this.cachedGroupGraph != null) {
			List<LDAPGroup> userGroups = new LinkedList<LDAPGroup>(); // always include the user's direct groups
			Set<LDAPGroup> parentGroups = new HashSet<LDAPGroup>(); // parent chain of direct groups
			for(LDAPGroup userGroup: this.result){
					userGroups.add(userGroup);
					parentGroups.addAll(this.cachedGroupGraph.getParentGroups(userGroup));
			}
			userGroups.addAll(parentGroups);
			return userGroups;
		}
		// fallback to search results when nesting is disabled or didn't find the cached group graph
		return this.result;
	}

	/**
	 * Each setter clears the other criterion so the filter matches on one field only.
	 */
	public void setGroupName(String grpName) {
		this.memberName = null;
		this.groupName = grpName;
	}

	public void setMemberName(String membrName) {
		this.groupName = null;
		this.memberName = membrName;
	}

	@Override
	public String toString() {
		   final StringBuilder sb = new StringBuilder("GroupSearchCommand{");
		   sb.append("groupName='").append(groupName).append('\'');
		   sb.append(", memberName='").append(memberName).append('\'');
		   sb.append(", result=").append(result);
		   sb.append('}');
		   return sb.toString();
	}
}
