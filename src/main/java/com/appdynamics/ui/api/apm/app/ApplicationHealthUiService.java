/*
 * Declares one GET endpoint under applicationHealth that returns AllAppPerformanceViewData for the
 * health summary page. It takes a time range and a filter as raw string query parameters named
 * time-range and filter. The method is marked UICacheable.
 */
package com.appdynamics.ui.api.apm.app;

import com.appdynamics.ui.codegen.annotations.UICacheable;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("applicationHealth")
public interface ApplicationHealthUiService {

    @GET
    @Path("getAllAppPerformanceViewData")
    @Produces(MediaType.APPLICATION_JSON)
    @UICacheable
    AllAppPerformanceViewData getAllAppPerformanceViewData(@QueryParam("time-range") String timeRange,
                                                           @QueryParam("filter") String filter
                                                           ) throws ServerException;

}
