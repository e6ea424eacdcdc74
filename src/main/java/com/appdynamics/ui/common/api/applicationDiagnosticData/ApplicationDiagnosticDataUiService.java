/*
 * Declares a JAX-RS resource under the path applicationDiagnosticData, with one POST endpoint that
 * takes a filter and returns the matching diagnostic data records as a JSON array.
 */
package com.appdynamics.ui.common.api.applicationDiagnosticData;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("applicationDiagnosticData")
public interface ApplicationDiagnosticDataUiService {

  /**
   * The filter parameter has no annotation, so JAX-RS binds it from the request body, and the full
   * path becomes applicationDiagnosticData/application/errors.
   */
  @POST
  @Path("application/errors")
  @Produces(MediaType.APPLICATION_JSON)
  ApplicationDiagnosticData[] getApplicationDiagnosticDatas(ApplicationDiagnosticDataFilter adFilter) throws ServerException;
}
