/*
 * Declares a JAX-RS resource under the path baselines, with one GET endpoint that returns every
 * metric baseline of a single application as a JSON array.
 */
package com.appdynamics.ui.common.api.baseline;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("baselines")
public interface CommonBaselineUiService {

  /**
   * The {id} path segment is converted to Long; a segment that is not a number is rejected by the
   * JAX-RS runtime before this method is called.
   */
  @GET
  @Path("application/{id}/metricbaseline")
  @Produces(MediaType.APPLICATION_JSON)
  MetricBaseline[] getAllMetricBaselines(@PathParam("id") Long applicationId) throws ServerException;
}
