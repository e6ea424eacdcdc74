/*
 * Stateless EJB that serves LDAP user and group lookups. Each call loads the LDAP configuration
 * from the configuration manager, checks that the needed query is present and delegates to a new
 * LDAPConnectionHandler. A static cache keeps one nested-group graph per account id.
 * rebuildGroupsCache fills that cache, and user searches and authentication read from it, while
 * group searches run without any graph.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.fenvetra.ee.controller.api.constants.LDAPExceptionType;
import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;
import com.fenvetra.ee.controller.api.dto.LDAPConnectionConfig;
import com.fenvetra.ee.controller.api.dto.LDAPGroup;
import com.fenvetra.ee.controller.api.dto.LDAPUser;
import com.fenvetra.ee.controller.api.dto.LdapUserResult;
import com.fenvetra.ee.controller.api.dto.ldap.LdapQueryCursor;
import com.fenvetra.ee.controller.api.dto.ldap.LdapQueryCursorType;
import com.fenvetra.ee.controller.api.exceptions.LDAPAccessException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.ILDAPConnector;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.model.ILDAPConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.ILDAPConnectorInternal;
import com.fenvetra.ee.controller.beans.model.ldap.LDAPGroupsGraph;
import com.fenvetra.ee.controller.beans.model.ldap.LDAPNestedGroup;
import com.fenvetra.ee.controller.beans.model.ldap.PagedLdapUserQueryResults;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Implementation of LDAP Connector Bean
 */
@Stateless
@Local({ILDAPConnector.class , ILDAPConnectorInternal.class})
public class LDAPConnectorBean extends AControllerSessionBean implements ILDAPConnectorInternal
{
    // Static, so it is shared by every pooled bean instance. An account with no entry yields null
    // from get, and the handler then runs without a graph.
    private static final ConcurrentHashMap<Long, LDAPGroupsGraph> nestedGroupCache = new ConcurrentHashMap<Long, LDAPGroupsGraph>();
    // The nesting depth given to every graph built by rebuildGroupsCache.
    private static final int MAX_DEPTH = 10;
    private static final Logger logger = Logger.getLogger(LDAPConnectorBean.class.getName());

	// Injected by the container; setConfigurationManager at the end allows assigning it directly.
	@EJB
	ILDAPConfigurationManagerInternal configurationManager;
		

    
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Map<String, LDAPUser> getUsers(Long accountId, Collection<String> userIds) throws ServerException 
	{
		// A null or empty id list returns an immutable empty map before any configuration lookup.
		if(null == userIds || userIds.size() < 1)return Collections.emptyMap();
    	LDAPConfiguration configuration = configurationManager.getLDAPConfigurationForAccount(accountId);
    	if(null == configuration || null == configuration.getUserQuery()){
    		throw new LDAPAccessException("",LDAPExceptionType.NO_CONFIG_FOUND );
    	}
    	
    	return searchUsers( accountId, configuration,  userIds);
	}


	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public LDAPUser getUser(String uid) throws ServerException
	{
    	LDAPConfiguration configuration = configurationManager.getLDAPConfiguration();
    	if(null == configuration || null == configuration.getUserQuery()){
    		throw new LDAPAccessException("No LDAP Config found",LDAPExceptionType.NO_CONFIG_FOUND );
    	}
    	
		// The configuration comes from getLDAPConfiguration(), while the cache key is the current
		// account's id.
		Map<String, LDAPUser> users = searchUsers(_getCurrentAccount().getId(), configuration, Collections.singletonList(uid));
		if(users == null || users.size() == 0) return null;
		// When uid is not found, the handler still maps it to null, so the map has one entry and
		// this returns null through the iterator rather than through the size check.
		LDAPUser user =  users.values().iterator().next();

		return user;
	}

    @Override
    public LdapUserResult getPagedUsers(int offset, int resultCount, byte[] cookie, String queryString, String groupName) throws ServerException {
        LDAPConfiguration configuration = configurationManager.getLDAPConfiguration();
    	if(null == configuration || null == configuration.getUserQuery()){
    		throw new LDAPAccessException("No LDAP Config found",LDAPExceptionType.NO_CONFIG_FOUND );
    	}
        return getPagedUsersWithConfiguration(offset, resultCount, cookie, queryString, groupName, configuration);
    }

    @Override
    public LdapUserResult getPagedUsersWithConfiguration(int offset, int resultCount, byte[] cookie, String queryString, String groupName, LDAPConfiguration configuration) throws ServerException {
        LdapUserResult result = new LdapUserResult();
        // Passes an empty list, not null, as the user ids.
        PagedLdapUserQueryResults pagedLdapUserQueryResults = searchUsers( _getCurrentAccount().getId(), configuration, Collections.<String>emptyList(),offset, resultCount, cookie, queryString, groupName);
        LDAPUser[] users = pagedLdapUserQueryResults.getUsers().toArray(new LDAPUser[pagedLdapUserQueryResults.getUsers().size()]);
        if (pagedLdapUserQueryResults.getCursor() != null){
            result.setCursor(pagedLdapUserQueryResults.getCursor());
        } else {
            // A missing cursor is replaced with a NONE cursor, so the result always carries one.
            result.setCursor(new LdapQueryCursor(LdapQueryCursorType.NONE));
        }
        result.setUsers(users);
        return result;
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public LDAPUser[] getAllUsers() throws ServerException
	{
    	LDAPConfiguration configuration = configurationManager.getLDAPConfiguration();
    	if(null == configuration || null == configuration.getUserQuery()){
    		throw new LDAPAccessException("No LDAP Config found",LDAPExceptionType.NO_CONFIG_FOUND );
    	}
		// An empty list is not null, so the handler adds no placeholder entries and the map holds
		// only the users found, keyed by name.
		Map<String, LDAPUser> users = searchUsers( _getCurrentAccount().getId(), configuration, Collections.<String> emptyList());
		return users.values().toArray( new LDAPUser[users.size()] );
	}


    //** Gets all groups for a given accountid
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<LDAPGroup> getAllGroupsByAccount(Long accountId) throws ServerException
	{
    	LDAPConfiguration configuration = configurationManager.getLDAPConfigurationForAccount(accountId);
        if(null == configuration || null == configuration.getGroupsQuery()){
    		throw new LDAPAccessException("No LDAP Config found",LDAPExceptionType.NO_CONFIG_FOUND );
    	}

    	// Group searches use a handler with no groups graph.
    	LDAPConnectionHandler handler = new LDAPConnectionHandler();
		List<LDAPGroup> groups = handler.searchGroups(configuration, "");
		return groups;
	}

    //** Gets all groups for the current LDAP configuration
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public LDAPGroup[] getAllGroups() throws ServerException
	{
    	LDAPConfiguration configuration = configurationManager.getLDAPConfiguration();
        if(null == configuration || null == configuration.getGroupsQuery()){
    		throw new LDAPAccessException("No LDAP Config found",LDAPExceptionType.NO_CONFIG_FOUND );
    	}

    	return searchGroups(configuration, "" );
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public LDAPUser[] validateUserQuery(LDAPConfiguration configuration) throws ServerException
	{
		// Uses the configuration as given, with no null or user-query check, and the current
		// account's cached graph.
		Map<String, LDAPUser> users = searchUsers( _getCurrentAccount().getId(), configuration, Collections.<String> emptyList() );
		return users.values().toArray( new LDAPUser[users.size()] );
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public LDAPGroup[] validateGroupsQuery(LDAPConfiguration configuration) throws ServerException
	{
		// A null configuration, or one with group resolution disabled, yields an empty array
		// rather than an error.
		return searchGroups( configuration, "" );
	}
	
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void validateConnection(LDAPConnectionConfig connectionConfig) throws ServerException
	{
		LDAPConnectionHandler handler = new LDAPConnectionHandler();
		handler.testConnection(connectionConfig);
	}
	
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public LDAPUser authenticateUser(LDAPConfiguration configuration, String userName, String password) throws ServerException
	{
		// The graph for the current account may be null if the cache was never rebuilt for that
		// account.
		LDAPConnectionHandler handler = new LDAPConnectionHandler(nestedGroupCache.get(_getCurrentAccount().getId()));
		return handler.authenticate(configuration, userName, password);
	}

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void rebuildGroupsCache(long accountId) throws ServerException {
    	LDAPConfiguration configuration = configurationManager.getLDAPConfigurationForAccount(Long.valueOf(accountId));
    	// Returns without touching the cache, so an entry left over from an earlier rebuild stays
    	// in place.
    	if(null == configuration || null == configuration.getGroupsQuery() || configuration.getGroupsQuery().isNestingEnabled()==false){
            logger.log(Level.FINE, "rebuildGroupsCache:Groups nesting not enabled for account "+ accountId);
            return;
        }

        try{
			final LDAPConnectionHandler handler = new LDAPConnectionHandler();
			logger.log(Level.FINE, "rebuildGroupsCache: start sync ");
			List<LDAPNestedGroup> nestedGroups = handler.getNestedGroups(configuration);
			// The graph is fully built before the put, so readers see either the old graph or the
			// complete new one.
			LDAPGroupsGraph graph = new LDAPGroupsGraph(nestedGroups, MAX_DEPTH);
			logger.log(Level.FINE, "rebuildGroupsCache: end sync ");
			nestedGroupCache.put(accountId, graph);
		}catch(Exception e){
			// Any exception is logged and swallowed, so the caller never sees the failure. The
			// account's cached graph is replaced by an empty graph of depth 0.
			logger.log(Level.SEVERE, "rebuildGroupsCache: LDAP Nested Group Cache Rebuild failure accountId: " + accountId, e );
			//Leave a blank graph
            nestedGroupCache.put(accountId, new LDAPGroupsGraph(new LinkedList<LDAPNestedGroup>(), 0));
		}
	}
    
    private PagedLdapUserQueryResults searchUsers (Long accountId, LDAPConfiguration configuration, Collection<String> userIds, int offset, int limit, byte[] cookie, String queryString, String groupName) throws ServerException {
        // Looks up the account's cached graph, which may be null.
        LDAPConnectionHandler handler = new LDAPConnectionHandler(nestedGroupCache.get(accountId));
        return handler.searchUsers(configuration, userIds, offset, limit, cookie, queryString, groupName);
    }

    private Map<String, LDAPUser> searchUsers (Long accountId, LDAPConfiguration configuration, Collection<String> userIds) throws ServerException
    {
        LDAPConnectionHandler handler = new LDAPConnectionHandler(nestedGroupCache.get(accountId));
        return handler.searchUsers(configuration, userIds);
    }
    
    private LDAPGroup[] searchGroups (LDAPConfiguration configuration, String keyword ) throws ServerException
    {
        // Group searches use a handler with no groups graph; the returned list is copied into an
        // array of the same size.
        LDAPConnectionHandler handler = new LDAPConnectionHandler();
        List<LDAPGroup> groups = handler.searchGroups( configuration, keyword );
        return groups.toArray( new LDAPGroup[groups.size()] );
    }

    public void setConfigurationManager(ILDAPConfigurationManagerInternal configurationManager) {
        this.configurationManager = configurationManager;
    }
}
