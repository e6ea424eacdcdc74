/*
 * Declares the local business operations on API keys, which are identified by UUID: create with or
 * without an expiry, update, lookup, delete, secret regeneration and role membership. As in the
 * API client manager, several operations come as a pair with and without an explicit account id.
 * The form without an account id also declares ServerException or UnauthorizedAccessException on
 * top of IllegalAccessException.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.common.exception.EntityNotFoundException;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;

import java.util.Collection;
import java.util.UUID;

import javax.ejb.Local;

@Local
public interface IControllerApiKeyManager {
    Model.ApiKey update(Model.ApiKey apiKey) throws ServerException, IllegalAccessException;

    Model.ApiKey update(Model.ApiKey apiKey, long accountId) throws IllegalAccessException;

    /**
     * This four-argument form takes no expiry value and is the only create form that declares
     * ServerException; the five-argument form takes expiryDate as a long with no unit in the
     * signature.
     */
    Model.ApiKey createWithExpiryDate(UUID uuid, String name, String description, long accountId) throws ServerException, IllegalAccessException;

    Model.ApiKey createWithExpiryDate(UUID uuid, String name, String description, long accountId, long expiryDate) throws IllegalAccessException;

    Model.ApiKey createWithNoExpiryDate(UUID uuid, String name, String description, long accountId) throws IllegalAccessException;

    /**
     * A lookup by UUID alone declares no checked exception, unlike getByAccountIdAndApiKeyId.
     */
    Model.ApiKey getById(UUID uuid);

    Model.ApiKey getByAccountIdAndApiKeyId(UUID uuid, long accountId) throws IllegalAccessException;

    Collection<Model.ApiKey> getAll() throws ServerException, IllegalAccessException;

    Collection<Model.ApiKey> getAllForAccount(long accountId) throws IllegalAccessException;

    void delete(UUID uuid) throws ServerException, EntityNotFoundException, IllegalAccessException;

    void delete(UUID uuid, long accountId) throws EntityNotFoundException, IllegalAccessException;

    void addToRoles(UUID uuid, long[] roleIds, long accountId) throws IllegalAccessException;

    void addToRoles(UUID uuid, long[] roleIds) throws IllegalAccessException, UnauthorizedAccessException;

    void addToRoles(UUID uuid, String[] roleNames, long accountId) throws IllegalAccessException;

    void removeFromRoles(UUID uuid, long[] roleIds, long accountId) throws IllegalAccessException;

    void removeFromRoles(UUID uuid, long[] roleIds) throws IllegalAccessException, UnauthorizedAccessException;

    AccessManagement.Roles getRoles(UUID uuid, long accountId) throws IllegalAccessException;

    AccessManagement.RolePermissions getPermissions(UUID uuid, long accountId) throws IllegalAccessException;

    /**
     * Scoped by account id, returns the key DTO, and, like delete, declares
     * EntityNotFoundException.
     */
    Model.ApiKey regenerateSecret(UUID uuid, long accountId) throws EntityNotFoundException, IllegalAccessException;

    /**
     * Unlike the API client manager, this interface has only the primitive-array role id lookup,
     * with no Set-returning or internal roles variant.
     */
    long[] getRoleIds(UUID uuid) throws ServerException, IllegalAccessException;
}
