/*
 * Answers a JSON GET request with a boolean telling whether the given permission action is allowed
 * on the entity named by a type and an id, using the permissions manager.
 */
package com.appdynamics.ui.controllerWeb.services.user;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

@Path("permissionManager")
@UiCodeGen()
public class PermissionManagerUiService extends AUiService {

    @GET
    @Path("checkPermission")
    @Produces("application/json")
    public boolean checkPermission(@QueryParam("entityType") EntityType entityType,
                                   @QueryParam("entityId") long entityId,
                                   @QueryParam("permissionAction") PermissionAction permissionAction,
                                   @QueryParam("throwExceptionOnPermissonDenied") boolean throwExceptionOnPermissonDenied) throws ServerException {

        // The entity type and id are wrapped in an EntityDefinition, and the action and flag are
        // passed through unchanged. Under JAX-RS, a missing entityId arrives as 0, a missing flag
        // as false, and a missing enum parameter as null.
        return getUIServiceLocator().getPermissionsManager().checkPermission(new EntityDefinition(entityType, entityId), permissionAction, throwExceptionOnPermissonDenied);
    }
}
