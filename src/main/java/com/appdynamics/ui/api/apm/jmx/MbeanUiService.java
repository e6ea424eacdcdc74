/*
 * Declares a JAX-RS resource interface at the transientEventManagerForMBean path, with one POST
 * operation that takes and returns JSON.
 */
package com.appdynamics.ui.api.apm.jmx;

import com.appdynamics.ui.api.apm.dto.MBeansStartOperationData;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("transientEventManagerForMBean")
public interface MbeanUiService {

    /**
     * Binds the JSON request body to the operation data and returns a String result; failures
     * reach the caller as ServerException.
     */
    @POST
    @Path("startMbeanOperation")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    String startMbeanOperation(MBeansStartOperationData startOperationData)throws ServerException;

}
