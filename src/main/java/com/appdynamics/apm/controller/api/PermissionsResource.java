/*
 * Permission checks on an entity for one action in two forms: one returns a boolean, the other is
 * declared to throw ServerException.
 */
package com.appdynamics.apm.controller.api;

import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface PermissionsResource {

    boolean checkPermissionNoException(EntityDefinition entityDefinition, PermissionAction permissionAction);

    void checkPermission(EntityDefinition entityDefinition, PermissionAction permissionAction) throws ServerException;
}
