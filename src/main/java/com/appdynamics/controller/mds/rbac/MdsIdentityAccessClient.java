/*
 * Permission checks on MDS entities: two overloads take an MDS object id and an MDS action, one
 * takes a controller entity and action in an account, and two hooks drop any cached permissions of
 * API clients and keys.
 */
package com.appdynamics.controller.mds.rbac;

import com.appdynamics.platform.services.rbac.AccessibleEntityType;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

public interface MdsIdentityAccessClient {

    boolean checkPermission(String key, String objectId, AccessibleEntityType accessibleEntityType, AccessManagement.Permission.Action action);

    boolean checkPermission(long accountId, EntityDefinition entityDefinition, PermissionAction permissionAction);

    /**
     * The bound implementation answers false, so the controller's own permissions decide.
     */
    boolean useMdsPermissionCheck(EntityDefinition affectedEntity, PermissionAction action);

    boolean checkPermission(long accountId, String objectId, AccessibleEntityType entityType, AccessManagement.Permission.Action action);

    void invalidateCachedApiClientPermissions(String mdsAccountId, String apiClientId);

    void invalidateCachedApiKeyPermissions(String mdsAccountId, String apiKeyId);
}
