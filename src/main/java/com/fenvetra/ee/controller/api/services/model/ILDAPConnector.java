/*
 * Declares the local EJB contract for directory-backed user and group access: single-user lookup,
 * full and paged listings, checks of a query or connection configuration, and credential
 * authentication. The paged calls take a byte array cookie alongside their offset and size and
 * return an LdapUserResult rather than a plain array. Every method declares ServerException as its
 * only checked failure.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;
import com.fenvetra.ee.controller.api.dto.LDAPConnectionConfig;
import com.fenvetra.ee.controller.api.dto.LDAPGroup;
import com.fenvetra.ee.controller.api.dto.LDAPUser;
import com.fenvetra.ee.controller.api.dto.LdapUserResult;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

@Local
public interface ILDAPConnector
{
    public LDAPUser getUser(String userName) throws ServerException;

    @AS3CodeGen(exclude = true)
    public LdapUserResult getPagedUsers(int pageSize, int offset, byte[] cookie, String uid, String sDN) throws ServerException;

    @AS3CodeGen(exclude = true)
    public LdapUserResult getPagedUsersWithConfiguration(int offset, int resultCount, byte[] cookie,
                                                         String queryString, String groupName,
                                                         LDAPConfiguration config) throws ServerException;

    public LDAPUser[] getAllUsers() throws ServerException;

    public LDAPGroup[] getAllGroups() throws ServerException;

    public LDAPUser[] validateUserQuery(LDAPConfiguration configuration) throws ServerException;

    public LDAPGroup[] validateGroupsQuery(LDAPConfiguration configuration) throws ServerException;

    public void validateConnection(LDAPConnectionConfig connectionConfig) throws ServerException;

    /**
     * Takes the LDAPConfiguration as an argument, as the two validate query methods do, whereas
     * getUser and the getAll methods take no configuration.
     */
    public LDAPUser authenticateUser(LDAPConfiguration configuration, String userName, String password) throws ServerException;


}
