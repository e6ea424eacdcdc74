/*
 * Exposes one GET endpoint that returns custom dashboard summaries as a JSON array. The
 * includeLegacy query parameter is passed through as a boolean, and JAX-RS sets it to false when
 * the parameter is omitted.
 */
package com.appdynamics.ui.api.platform.admin;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardSummary;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("dashboardUiService")
public interface DashboardUiService {

    @Path("dashboardSummary")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public CustomDashboardSummary[] getAllDashboardSummaries(@QueryParam("includeLegacy") boolean includeLegacy) throws ServerException;
}
