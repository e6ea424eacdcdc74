/*
 * Answers a permission check for one entity whose type and action are given as enum constant names
 * in the query. The inherited checkPermission makes the decision, and only the status code reports
 * it: 200 if allowed, 401 otherwise. A name matching no constant makes valueOf throw
 * IllegalArgumentException, which is also answered with 401.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("authz")
public class AuthorizationResource extends Resource {
    private static final Logger logger = Logger.getLogger(AuthorizationResource.class.getName());

    @GET
    @Produces({"application/json"})
    @Path("/v1/permission-check")
    public Response hasAccess(@QueryParam("entityId") long entityId, @QueryParam("entityType") String entityTypeName,
            @QueryParam("permission") String permActionName) throws ServerException {
        try {
            // valueOf is case-sensitive. A missing parameter arrives as null, for which
            // Enum.valueOf throws NullPointerException, and this handler does not catch that.
            EntityType entityType = EntityType.valueOf(entityTypeName);
            PermissionAction permAction = PermissionAction.valueOf(permActionName);

            // A missing entityId query parameter arrives as 0, since it binds to a primitive long.
            EntityDefinition entityDef = new EntityDefinition(entityType, entityId);
            boolean result = checkPermission(entityDef, permAction, false);

            if (result) {
                return Response.status(Response.Status.OK).build();
            } else {
                return Response.status(Response.Status.UNAUTHORIZED).build();
            }
        } catch (IllegalArgumentException e) {
            // Unknown entity type or permission names are treated as unauthorized.
            if (logger.isLoggable(Level.FINER)) {
                logger.finer("The input values seems to be incorrect for the API. " + e.getMessage());
            }
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }
    }
}
