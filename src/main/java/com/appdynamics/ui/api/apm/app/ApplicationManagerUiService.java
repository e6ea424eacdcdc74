/*
 * Declares one POST endpoint, applicationManager/diagnosticData/getAgentOperation. It takes an
 * AppAgentOperationFilter as JSON and returns AppAgentOperation entries as an array, and it may
 * throw ServerException.
 */
package com.appdynamics.ui.api.apm.app;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AppAgentOperation;
import com.fenvetra.ee.controller.api.dto.AppAgentOperationFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("applicationManager")
@UiCodeGen
public interface ApplicationManagerUiService {

    @Path("diagnosticData/getAgentOperation")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    AppAgentOperation[] getAgentOperation(AppAgentOperationFilter operationFilter) throws ServerException;
}
