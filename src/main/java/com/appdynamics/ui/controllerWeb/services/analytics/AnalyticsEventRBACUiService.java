/*
 * Provides the analyticsEventAccessRBAC JSON endpoints for saving, listing, reading and deleting
 * analytics data access settings, looked up per account role. Each call goes straight to the
 * analytics access filter manager from the service locator, and any ServerException propagates
 * unchanged.
 */
package com.appdynamics.ui.controllerWeb.services.analytics;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.AnalyticsDataAccess;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("analyticsEventAccessRBAC")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@UiCodeGen
public class AnalyticsEventRBACUiService extends AUiService {
    @POST
    @Path("save")
    public AnalyticsDataAccess saveAnalyticsDataAccess(AnalyticsDataAccess analyticsDataAccess) throws ServerException {
        // Returns whatever object the manager gives back after saving, not the request body.
        return getUIServiceLocator().getAnalyticsAccessFilterManager().saveAnalyticsDataAccess(analyticsDataAccess);
    }

    @GET
    @Path("get")
    public AnalyticsDataAccess[] getAllAnalyticsDataAccessForUser() throws ServerException {
        return getUIServiceLocator().getAnalyticsAccessFilterManager().getAllAnalyticsDataAccessForUser();
    }

    @GET
    @Path("get/role/{accountRoleId}")
    public AnalyticsDataAccess getAnalyticsDataAccessForRole(@PathParam("accountRoleId") long accountRoleId) throws ServerException {
        // The account role id comes from the path and is passed through as a long.
        return getUIServiceLocator().getAnalyticsAccessFilterManager().getAnalyticsDataAccessForRole(accountRoleId);
    }

    @POST
    @Path("delete/role/{accountRoleId}")
    public void deleteAnalyticsDataAccessForRole(@PathParam("accountRoleId") long accountRoleId) throws ServerException {
        // Deletion is exposed as a POST on the delete/role path rather than an HTTP DELETE.
        getUIServiceLocator().getAnalyticsAccessFilterManager().deleteAnalyticsDataAccessForRole(accountRoleId);
    }
}
