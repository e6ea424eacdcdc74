/*
 * Contract for LDAP directory queries covering user and group lookups, bulk and per-account reads,
 * checks of a configuration's connection and queries, user authentication, and rebuilding a groups
 * cache. Every method declares the checked LdapAccessException except the cache rebuild.
 */
package com.appdynamics.platform.services.auth;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.exceptions.LdapAccessException;
import com.appdynamics.platform.services.auth.model.LdapGroup;
import com.appdynamics.platform.services.auth.model.LdapUser;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface LdapConnectionResource {

    /**
     * Looks up several users in one call against the LDAP configuration of the account with the given id.
     */
    public Map<String, LdapUser> getUsers(final String accountId, final Collection<String> username) throws LdapAccessException;

    /**
     * Unlike getUsers, the single-user and all-entry lookups take no account id.
     */
    public LdapUser getUser(final String username) throws LdapAccessException;

    public LdapUser[] getAllUsers() throws LdapAccessException;

    public List<LdapGroup> getAllGroupsByAccount(String accountId) throws LdapAccessException;

    public LdapGroup[] getAllGroups() throws LdapAccessException;

    /**
     * The validate and authenticate methods take a configuration object directly instead of an
     * account id.
     */
    public LdapUser[] validateUserQuery(final Model.LdapConfiguration ldapConfiguration) throws LdapAccessException;

    public LdapGroup[] validateGroupsQuery(final Model.LdapConfiguration ldapConfiguration) throws LdapAccessException;

    public void validateConnection(final Model.LdapConfiguration ldapConfiguration) throws LdapAccessException;

    public LdapUser authenticateUser(final Model.LdapConfiguration credentials, final String username, final String password) throws LdapAccessException;
    
    public void rebuildGroupsCache(final String accountName);
}
