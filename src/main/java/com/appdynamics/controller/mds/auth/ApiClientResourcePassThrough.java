/*
 * Operations on API clients, keyed by MDS account id and client id.
 * ApiClientResourcePassThroughImpl sends client reads and writes to the auth service, and role
 * changes to IdentityAccountRoles.
 */
package com.appdynamics.controller.mds.auth;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import java.util.Collection;

public interface ApiClientResourcePassThrough {

    Model.ApiClient getById(String apiClientId);

    Collection<Model.ApiClient> getAllForAccount(String mdsAccountId);

    Model.ApiClient update(String mdsAccountId, Model.ApiClient apiClient);

    Model.ApiClient create(String mdsAccountId, String apiClientId, String name, String description, long defaultTokenTtl, String secret);

    /**
     * ApiClientResourcePassThroughImpl throws IllegalArgumentException unless the client is found
     * in the account; the expiration is in milliseconds.
     */
    String generateTemporaryToken(String mdsAccountId, String apiClientId, long temporaryTokenExpiration);

    void revokeTemporaryToken(String mdsAccountId, String apiClientId);

    Model.ApiClient getByIdAndAccountId(String mdsAccountId, String apiClientId);

    void delete(String mdsAccountId, String apiClientId);

    void addToRolesById(String mdsAccountId, String apiClientId, String[] mdsRoleIds);

    void addToRolesByName(String mdsAccountId, String apiClientId, String[] roleNames);

    void removeFromRoles(String mdsAccountId, String apiClientId, String[] mdsRoleIds);

    AccessManagement.Roles getRoles(String mdsAccountId, String apiClientId);

    /**
     * ApiClientResourcePassThroughImpl returns the same result as getRoles.
     */
    AccessManagement.Roles getRolesInternal(String mdsAccountId, String apiClientId);

    /**
     * ApiClientResourcePassThroughImpl always throws IllegalStateException here.
     */
    AccessManagement.RolePermissions getPermissions(String mdsAccountId, String apiClientId);
}
