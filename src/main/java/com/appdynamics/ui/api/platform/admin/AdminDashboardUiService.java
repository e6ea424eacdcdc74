package com.appdynamics.ui.api.platform.admin;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardSummary;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * Services for rendering an admin dashboard.
 */
@UiCodeGen
@Path("adminDashboardUiService")
public interface AdminDashboardUiService {
    /**
     * includeLegacy arrives as false when the query parameter is omitted, under standard JAX-RS
     * primitive defaults.
     */
    @GET
    @Path("dashboardSummary")
    @Produces(MediaType.APPLICATION_JSON)
    /**
     * A lightweight version of the data associated with a dashboard.
     */
    CustomDashboardSummary[] getAllDashboardSummaries(@QueryParam("includeLegacy") boolean includeLegacy)
            throws ServerException;
}
