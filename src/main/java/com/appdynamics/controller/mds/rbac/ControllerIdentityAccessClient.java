/*
 * Decides whether a controller action is allowed on a controller entity; mapped MDS permission
 * checks end here.
 */
package com.appdynamics.controller.mds.rbac;

import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

public interface ControllerIdentityAccessClient {

    boolean checkPermission(EntityDefinition entityDefinition, PermissionAction action);
}
