/*
 * Declares the local business operations on API clients: create, update, read, delete, temporary
 * tokens and role membership. Many operations come in pairs, one taking an explicit account id and
 * one without it. In each such pair, the form without an account id also declares ServerException
 * or UnauthorizedAccessException. Every mutating or account-scoped method declares
 * IllegalAccessException.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.exceptions.KeyStoreException;
import com.appdynamics.platform.services.common.exception.EntityNotFoundException;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;

import java.util.Collection;
import java.util.Set;

import javax.ejb.Local;

@Local
public interface IControllerApiClientManager {
    Model.ApiClient update(Model.ApiClient apiClient) throws ServerException, IllegalAccessException;

    Model.ApiClient update(Model.ApiClient apiClient, long accountId) throws IllegalAccessException;

    Model.ApiClient create(Model.ApiClient apiClient) throws ServerException, IllegalAccessException;

    Model.ApiClient create(Model.ApiClient apiClient, long accountId) throws IllegalAccessException;

    /**
     * temporaryTokenExpiration is a plain long whose unit the signature does not fix;
     * KeyStoreException is declared by no other method in this interface.
     */
    String generateTemporaryToken(String id, long temporaryTokenExpiration) throws UnauthorizedAccessException, IllegalAccessException, KeyStoreException;

    /**
     * Revokes the temporary token of the API client with the given id in the current account.
     */
    void revokeTemporaryToken(String apiClientId) throws UnauthorizedAccessException, IllegalAccessException;

    /**
     * Unlike getByAccountIdAndApiClientId, this lookup takes no account id and declares no checked
     * exception.
     */
    Model.ApiClient getById(String id);

    Model.ApiClient getByAccountIdAndApiClientId(String id, long accountId) throws IllegalAccessException;

    Collection<Model.ApiClient> getAll() throws ServerException, IllegalAccessException;

    Collection<Model.ApiClient> getAllForAccount(long accountId) throws IllegalAccessException;

    void delete(String id) throws ServerException, EntityNotFoundException, IllegalAccessException;

    void delete(String id, long accountId) throws EntityNotFoundException, IllegalAccessException;

    void addToRoles(String id, long[] roleIds, long accountId) throws IllegalAccessException;

    /**
     * Role ids can be given as a long array, with or without an account id, or as role names with
     * an account id; there is no name-based form without an account id.
     */
    void addToRoles(String id, long[] roleIds) throws IllegalAccessException, UnauthorizedAccessException;

    void addToRoles(String id, String[] roleNames, long accountId) throws IllegalAccessException;

    void removeFromRoles(String id, long[] roleIds, long accountId) throws IllegalAccessException;

    void removeFromRoles(String id, long[] roleIds) throws IllegalAccessException, UnauthorizedAccessException;

    AccessManagement.Roles getRoles(String id, long accountId) throws IllegalAccessException;

    /**
     * Variant of getRoles with no account id argument; it declares UnauthorizedAccessException,
     * which getRoles does not.
     */
    AccessManagement.Roles getRolesInternal(String id) throws UnauthorizedAccessException, IllegalAccessException;

    AccessManagement.RolePermissions getPermissions(String id, long accountId) throws IllegalAccessException;

    long[] getRoleIds(String id) throws ServerException, IllegalAccessException;

    /**
     * getRoleIds returns a primitive array, while this form returns a Set, so by the Set contract
     * its result holds no duplicate ids.
     */
    Set<Long> getRoleIdsInternal(String id) throws ServerException, IllegalAccessException;

    /**
     * The only method here that takes a roles DTO instead of an API client id, and it declares no
     * checked exception.
     */
    Set<Long> getRoleIdsByRole(AccessManagement.Roles roles);
}
