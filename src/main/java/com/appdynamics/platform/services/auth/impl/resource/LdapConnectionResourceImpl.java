/*
 * Answers directory queries for an account by loading its stored LDAP configuration, giving it to
 * a new LdapConnectionHandler on each call, and returning the handler's result as a map, list or
 * array. When a configuration enables group nesting, the handler also gets an LdapGroupsGraph
 * built from that configuration's nested groups. Graphs of stored configurations are cached per
 * account id in a shared concurrent map until rebuildGroupsCache drops them, while the validate
 * methods build a throwaway graph for the draft configuration they are given. Validation calls
 * first run the configuration resource's checks and turn argument or state errors into
 * LdapAccessException.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.services.auth.LdapConfigurationResource;
import com.appdynamics.platform.services.auth.LdapConnectionResource;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.exceptions.LdapAccessException;
import com.appdynamics.platform.services.auth.exceptions.LdapExceptionType;
import com.appdynamics.platform.services.auth.impl.ldap.LdapConnectionHandler;
import com.appdynamics.platform.services.auth.impl.ldap.LdapGroupsGraph;
import com.appdynamics.platform.services.auth.model.LdapGroup;
import com.appdynamics.platform.services.auth.model.LdapUser;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton resource that queries the directory of an account's LDAP configuration. The calls
 * without a configuration use the configuration of the current account. The membership graph of
 * nested groups is built once per account and kept until it is rebuilt.
 */
@Singleton
public class LdapConnectionResourceImpl implements LdapConnectionResource {

    /**
     * Levels of nested groups followed when the groups of a group are resolved.
     */
    static final int MAX_GROUP_NESTING_DEPTH = 5;

    /**
     * Loads stored configurations, runs validation, and is passed to every handler built here.
     */
    private final LdapConfigurationResource ldapConfigurationResource;
    /**
     * Supplies the current account id to the calls that take neither an account id nor a
     * configuration.
     */
    private final RequestContextSessionService requestContextService;
    /**
     * Keyed by the account id in a configuration's object reference and shared by all request
     * threads, since the resource is a singleton. Entries are added only for configurations that
     * enable nesting.
     */
    private final Map<String, LdapGroupsGraph> groupsGraphByAccount = new ConcurrentHashMap<>();

    @Inject
    public LdapConnectionResourceImpl(LdapConfigurationResource ldapConfigurationResource,
                                      RequestContextSessionService requestContextService) {
        this.ldapConfigurationResource = ldapConfigurationResource;
        this.requestContextService = requestContextService;
    }

    /**
     * The given users of the configuration of the account with the given id, by login name.
     */
    @Override
    public Map<String, LdapUser> getUsers(String accountId, Collection<String> username) throws LdapAccessException {
        // An account without a configuration fails with NO_CONFIG_FOUND before any directory
        // access.
        Model.LdapConfiguration configuration = getConfiguration(accountId);
        return handler(configuration).searchUsers(configuration, username);
    }

    @Override
    public LdapUser getUser(String username) throws LdapAccessException {
        // Wraps the single name in a one-element list and picks it out of the name-keyed result,
        // so a name the result has no entry for yields null.
        return getUsers(requestContextService.getCurrentAccountId(), Collections.singletonList(username)).get(username);
    }

    @Override
    public LdapUser[] getAllUsers() throws LdapAccessException {
        Model.LdapConfiguration configuration = getConfiguration(requestContextService.getCurrentAccountId());
        // Passes null as the name collection, as the other all-entries calls here do; the keys of
        // the returned map are dropped and only the users go into the array.
        Collection<LdapUser> users = handler(configuration).searchUsers(configuration, null).values();
        return users.toArray(new LdapUser[0]);
    }

    /**
     * The groups of the configuration of the account with the given id.
     */
    @Override
    public List<LdapGroup> getAllGroupsByAccount(String accountId) throws LdapAccessException {
        Model.LdapConfiguration configuration = getConfiguration(accountId);
        // As with the users, the group search gets null in place of names.
        return handler(configuration).searchGroups(configuration, null);
    }

    @Override
    public LdapGroup[] getAllGroups() throws LdapAccessException {
        return getAllGroupsByAccount(requestContextService.getCurrentAccountId()).toArray(new LdapGroup[0]);
    }

    @Override
    public LdapUser[] validateUserQuery(Model.LdapConfiguration ldapConfiguration) throws LdapAccessException {
        // The three flags choose what is checked: here only the user query settings.
        check(ldapConfiguration, false, true, false);
        // Uses draftHandler rather than handler, so the configuration under test need not be
        // stored and its graph is never put in the per-account cache.
        return draftHandler(ldapConfiguration).searchUsers(ldapConfiguration, null).values().toArray(new LdapUser[0]);
    }

    @Override
    public LdapGroup[] validateGroupsQuery(Model.LdapConfiguration ldapConfiguration) throws LdapAccessException {
        check(ldapConfiguration, false, false, true);
        return draftHandler(ldapConfiguration).searchGroups(ldapConfiguration, null).toArray(new LdapGroup[0]);
    }

    @Override
    public void validateConnection(Model.LdapConfiguration ldapConfiguration) throws LdapAccessException {
        // Only connection settings are checked, so a failed check reports
        // INVALID_CONNECTION_CONFIG.
        check(ldapConfiguration, true, false, false);
        // Testing the connection needs no groups graph, so the handler gets null.
        new LdapConnectionHandler(ldapConfigurationResource, null).testConnection(ldapConfiguration);
    }

    @Override
    public LdapUser authenticateUser(Model.LdapConfiguration credentials, String username, String password)
            throws LdapAccessException {
        // The nesting graph is taken from the cache under the account id in the passed
        // configuration's object reference, and built on first use.
        return handler(credentials).authenticate(credentials, username, password);
    }

    /**
     * Drops the groups graph of the account with the given id, so the next query reads the nested
     * groups from the directory again.
     */
    @Override
    public void rebuildGroupsCache(String accountId) {
        // Removing the entry is enough: groupsGraph rebuilds it lazily on the next call with a
        // nesting-enabled configuration of that account.
        groupsGraphByAccount.remove(accountId);
    }

    private Model.LdapConfiguration getConfiguration(String accountId) throws LdapAccessException {
        // A null result here is the only case that raises NO_CONFIG_FOUND.
        Model.LdapConfiguration configuration = ldapConfigurationResource.getLDAPConfigurationForAccount(accountId);
        if (configuration == null) {
            throw new LdapAccessException("No LDAP configuration for account " + accountId,
                    LdapExceptionType.NO_CONFIG_FOUND);
        }
        return configuration;
    }

    /**
     * A new handler per call; only the graph is shared between calls.
     */
    private LdapConnectionHandler handler(Model.LdapConfiguration configuration) throws LdapAccessException {
        return new LdapConnectionHandler(ldapConfigurationResource, groupsGraph(configuration));
    }

    private LdapConnectionHandler draftHandler(Model.LdapConfiguration configuration) throws LdapAccessException {
        LdapGroupsGraph graph = null;
        // With nesting off the handler gets a null graph.
        if (configuration.getGroupsQueryNestingEnabled()) {
            // Built on each call and never cached, so validating a draft leaves the graph of the
            // account's stored configuration in place.
            graph = new LdapGroupsGraph(new LdapConnectionHandler(ldapConfigurationResource, null)
                    .getNestedGroups(configuration), MAX_GROUP_NESTING_DEPTH);
        }
        return new LdapConnectionHandler(ldapConfigurationResource, graph);
    }

    private LdapGroupsGraph groupsGraph(Model.LdapConfiguration configuration) throws LdapAccessException {
        if (!configuration.getGroupsQueryNestingEnabled()) {
            return null;
        }
        // The cache key comes from the configuration itself, not from the request context.
        String accountId = configuration.getObjectReference().getAccountId();
        LdapGroupsGraph graph = groupsGraphByAccount.get(accountId);
        // On a miss the nested groups are read from the directory with a graph-less handler, and
        // the graph is stored so later calls for the same account reuse it.
        if (graph == null) {
            graph = new LdapGroupsGraph(new LdapConnectionHandler(ldapConfigurationResource, null)
                    .getNestedGroups(configuration), MAX_GROUP_NESTING_DEPTH);
            groupsGraphByAccount.put(accountId, graph);
        }
        return graph;
    }

    private void check(Model.LdapConfiguration configuration, boolean connection, boolean userQuery,
                       boolean groupsQuery) throws LdapAccessException {
        try {
            // The resource signals a failed check with IllegalArgumentException or
            // IllegalStateException, and only those two are converted here.
            ldapConfigurationResource.validate(configuration, connection, userQuery, groupsQuery);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // The error type depends only on the connection flag: a failure during a connection
            // check is INVALID_CONNECTION_CONFIG, any other is INVALID_SEARCH_CONFIG.
            throw new LdapAccessException(e, connection ? LdapExceptionType.INVALID_CONNECTION_CONFIG
                    : LdapExceptionType.INVALID_SEARCH_CONFIG);
        }
    }
}
