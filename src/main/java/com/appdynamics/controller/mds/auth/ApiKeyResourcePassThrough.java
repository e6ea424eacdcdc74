/*
 * Declares the controller's API key operations, each scoped by an MDS account id except getById:
 * create with or without expiry, read, list, update, delete, secret regeneration, role changes and
 * role and permission queries.
 */
package com.appdynamics.controller.mds.auth;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.dto.Model.ApiKey;
import com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermissions;
import com.appdynamics.platform.services.rbac.dto.AccessManagement.Roles;
import java.util.Collection;
import java.util.UUID;

public interface ApiKeyResourcePassThrough {

    Model.ApiKey getById(UUID apiKeyUuid);

    ApiKey update(String mdsAccountId, ApiKey apiKey);

    /**
     * Takes an absolute expiry time, not a duration; the implementation subtracts the current
     * system time from it to get the validity period.
     */
    ApiKey createWithExpiryDate(String mdsAccountId, UUID id, String name, String description, long expiryDate);

    ApiKey createWithNoExpiryDate(String mdsAccountId, UUID id, String name, String description);

    ApiKey getByIdAndAccountId(String mdsAccountId, UUID apiKeyId);

    Collection<ApiKey> getAllForAccount(String mdsAccountId);

    void delete(String mdsAccountId, UUID apiKeyId);

    /**
     * Two overloads give roles by their MDS ids or by role name.
     */
    void addToRoles(String mdsAccountId, UUID apiKeyId, UUID[] mdsRoleIds);

    void addToRoles(String mdsAccountId, UUID apiKeyId, String[] roleNames);

    void removeFromRoles(String mdsAccountId, UUID apiKeyId, UUID[] mdsRoleIds);

    Roles getRoles(String mdsAccountId, UUID apiKeyId);

    RolePermissions getPermissions(String mdsAccountId, UUID apiKeyId);

    ApiKey regenerateSecret(String mdsAccountId, UUID id);
}
