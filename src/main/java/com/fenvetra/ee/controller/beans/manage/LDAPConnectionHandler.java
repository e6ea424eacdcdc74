/*
 * Runs LDAP user and group searches and binds through a fixed pattern: build a search command,
 * wrap it in a MultiLevelSearchOperation and a ConnectionManager, call execute, then read the
 * results from the command. An optional groups graph given at construction is passed to every user
 * search command, while group searches never use it. Authentication searches for the user first
 * and then binds with the entry it found. The results are read only after execute returns, because
 * execution is what fills the command.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;
import com.fenvetra.ee.controller.api.dto.LDAPConnectionConfig;
import com.fenvetra.ee.controller.api.dto.LDAPGroup;
import com.fenvetra.ee.controller.api.dto.LDAPUser;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.ldap.ConnectionManager;
import com.fenvetra.ee.controller.beans.model.ldap.GroupSearchCommand;
import com.fenvetra.ee.controller.beans.model.ldap.LDAPGroupsGraph;
import com.fenvetra.ee.controller.beans.model.ldap.LDAPNestedGroup;
import com.fenvetra.ee.controller.beans.model.ldap.LDAPOperation;
import com.fenvetra.ee.controller.beans.model.ldap.MultiLevelSearchOperation;
import com.fenvetra.ee.controller.beans.model.ldap.NestedGroupSearchCommand;
import com.fenvetra.ee.controller.beans.model.ldap.NoOperation;
import com.fenvetra.ee.controller.beans.model.ldap.PagedLdapUserQueryResults;
import com.fenvetra.ee.controller.beans.model.ldap.SimplePagedResultsControlResults;
import com.fenvetra.ee.controller.beans.model.ldap.UserSearchCommand;
import com.fenvetra.ee.controller.beans.model.ldap.VirtualListViewSearchControlResults;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simple gateway to LDAP.  Handles "search" operations
 */
public class LDAPConnectionHandler
{
    /**
     * This is null when the no-argument constructor is used. It is only ever handed to
     * UserSearchCommand.
     */
    private final LDAPGroupsGraph cachedGraph;

    public LDAPConnectionHandler(LDAPGroupsGraph cachedGraph)
    {
        this.cachedGraph = cachedGraph;
    }

    public LDAPConnectionHandler(){
        this.cachedGraph = null;
    }

    public PagedLdapUserQueryResults searchUsers(LDAPConfiguration configuration, Collection<String> userIds, int offset, int resultCount, byte[] cookie, String queryString, String groupName) throws ServerException
    {
        // Gets a cursor only when the search results carry one of the two paging control types
        // checked below.
        PagedLdapUserQueryResults rtn = new PagedLdapUserQueryResults();
        UserSearchCommand command = new UserSearchCommand(configuration, cachedGraph);
        command.setNumberOfResults(resultCount);
        command.setOffset(offset);
        command.setUserIds(userIds);
        command.setCookie(cookie);
        command.setQueryString(queryString);
        // Reads configuration.getUserQuery() directly, so a configuration without a user query
        // fails here.
        command.setSortField(configuration.getUserQuery().getLoginAttribute());
        command.setGroupName(groupName);
        MultiLevelSearchOperation multiLevelSearchOperation = new MultiLevelSearchOperation( command );
        LDAPOperation operation = new ConnectionManager( multiLevelSearchOperation, configuration);
    	// Must run before command.getResult(), because the search results are produced during
    	// execution.
    	operation.execute();
		List<LDAPUser> users = command.getResult();
        final Map<String, LDAPUser> userMapResponse = new HashMap<String, LDAPUser>(users.size());
        // The cursor comes from whichever paging control the results carry; any other kind of
        // results leaves the cursor null.
        if (multiLevelSearchOperation.getLdapSearchResults() instanceof VirtualListViewSearchControlResults){
            VirtualListViewSearchControlResults virtualListViewSearchControlResults = (VirtualListViewSearchControlResults)multiLevelSearchOperation.getLdapSearchResults();
            rtn.setCursor(virtualListViewSearchControlResults.getCursor());
        }else if (multiLevelSearchOperation.getLdapSearchResults() instanceof SimplePagedResultsControlResults){
            SimplePagedResultsControlResults simplePagedResultsControlResults = (SimplePagedResultsControlResults)multiLevelSearchOperation.getLdapSearchResults();
            rtn.setCursor(simplePagedResultsControlResults.getCursor());
        }
        // Puts the requested resultCount on the cursor, and is skipped when no paging cursor was
        // found.
        if (rtn.getCursor() != null) {
            rtn.getCursor().setPageSize(resultCount);
        }

        rtn.setUsers(users);
        // The raw search results object is handed back along with the users and the cursor.
        rtn.setResults(multiLevelSearchOperation.getLdapSearchResults());
    	return rtn;
    }


    /**
     * @return (UserId -> LDAPUser)
     */
    public Map<String, LDAPUser> searchUsers(LDAPConfiguration configuration, Collection<String> userIds) throws ServerException
    {
    	// Unlike the paged overload, this sets no offset, count, cookie, query string, sort field
    	// or group name, only the ids.
    	UserSearchCommand command = new UserSearchCommand(configuration, cachedGraph);
        command.setUserIds(userIds);
        LDAPOperation operation = new ConnectionManager( new MultiLevelSearchOperation( command ), configuration);
    	operation.execute();
		List<LDAPUser> users = command.getResult();
        // Keyed by each user's name, so when the same user appears twice the later entry replaces
        // the earlier one.
        Map<String, LDAPUser> userResponse = new HashMap<String, LDAPUser>(users.size());
        for (LDAPUser user : users)
        {
            //When we do a recursive-search, we might encounter the same user twice.  This
            //is because 1 user can be member of multiple nested groups.
            userResponse.put(user.getName(), user);

        }
        if (null == userIds)
        {
            //A null would indicate that we should return ALL users from the query
            return userResponse;
        }
        else
        {
            //Return an entry in the map for EVERY user requested
            for (String userId : userIds)
            {
                // Example: if "a" and "b" are requested and only "a" is found, the map holds a
                // mapped to its user and b mapped to null. Users found under names that were not
                // requested also stay in the map.
                userResponse.put(userId, userResponse.get(userId));
            }
        }
    	return userResponse;
    }

    public List<LDAPGroup> searchGroups(LDAPConfiguration configuration, String groupName) throws ServerException
    {
    	// A null configuration or disabled group resolution returns an immutable empty list
    	// without opening a connection.
    	if ( configuration == null || configuration.getGroupResolutionStrategy() == LDAPConfiguration.GroupsResolutionType.DISABLED )
    	{
    		return Collections.emptyList();
    	}
        GroupSearchCommand command = new GroupSearchCommand(configuration);
        List<LDAPGroup> groups;

        // The connector bean always passes "" here.
        command.setGroupName(groupName);
        LDAPOperation operation = new ConnectionManager( new MultiLevelSearchOperation( command ), configuration);
	    operation.execute();
        groups = command.getResult();
    	return groups;
    }

    public List<LDAPNestedGroup> getNestedGroups(LDAPConfiguration configuration) throws ServerException
    {
        List<LDAPNestedGroup> groups;
        // Asking for nested groups without a groups query, or with nesting turned off, throws
        // before any connection is made.
        if (configuration.getGroupsQuery() == null || configuration.getGroupsQuery().isNestingEnabled()==false){
            throw new IllegalOperationException(" Nested Groups not supported for this configuration");
        }
       NestedGroupSearchCommand command = new NestedGroupSearchCommand(configuration);
       LDAPOperation operation = new ConnectionManager( new MultiLevelSearchOperation( command ), configuration );
       operation.execute();
       // The results are read with getGroups, not getResult as in the other commands.
       groups = command.getGroups();
       return  groups;
    }
    
    public LDAPUser authenticate(LDAPConfiguration configuration, String userId, String password) throws ServerException
    {
    	if ( null ==  configuration || null == configuration.getConnectionConfig())
    	{
    		throw new IllegalArgumentException("Empty connection configuration");
    	}
    	// Validates the connection settings before any search or bind is tried.
    	configuration.getConnectionConfig().validate();
    	
    	//Look the user up first, then bind with the found entry's name and the given password
    	UserSearchCommand command = new UserSearchCommand(configuration, cachedGraph);
    	command.setUserIds(Collections.singletonList(userId));
        LDAPOperation operation = new ConnectionManager( new MultiLevelSearchOperation( command ), configuration);
		operation.execute();
        List<LDAPUser> users = command.getResult();
    	
    	// When no entry matches, null is returned and no bind is attempted.
    	if(users.size() < 1) return null;
    	
    	// A second connection with NoOperation binds as the found entry's provider unique name
    	// with the given password. If execute throws, the exception propagates and no user is
    	// returned.
    	operation = new ConnectionManager(new NoOperation(), configuration, users.get(0).getProviderUniqueName(), password );
    	operation.execute();
    	
    	// When several entries match, the first one is returned.
    	return users.get(0);
    }

    public void testConnection(LDAPConnectionConfig connectionConfig) throws ServerException
    {
    	connectionConfig.validate();
    	LDAPConfiguration configuration = new LDAPConfiguration();
    	configuration.setConnectionConfig(connectionConfig);

    	// Builds a configuration that holds only the connection settings and just opens a
    	// connection, with no search.
    	new ConnectionManager(new NoOperation(), configuration ).execute();
    }
    
}
