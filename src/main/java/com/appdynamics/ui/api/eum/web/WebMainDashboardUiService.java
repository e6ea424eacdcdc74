package com.appdynamics.ui.api.eum.web;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * The path segment is named applicationId but bound as a String, so the value reaches the
 * implementation unparsed.
 */
@UiCodeGen
@Path("webMainDashboardUiService")
public interface WebMainDashboardUiService {

    /** Data for the EUM Web Main Dashboard.
     * @param applicationGuid
     * @return The view data.
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    @GET
    @Path("getViewData/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    EUMWebMainDashboardViewData getViewData(@PathParam("applicationId") String applicationGuid) throws ServerException;

}
