/*
 * POST endpoints under errorDetection that store error detection settings for one application, one
 * endpoint per agent type: generic, Python, .NET, PHP and Node.js. Each takes the application ID
 * as a query parameter and the matching configuration DTO as the JSON body, returns nothing, and
 * declares ServerException.
 */
package com.appdynamics.ui.api.apm.config.errorDetection;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.DotNetErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.ErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.NodeJsErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.PhpErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.PythonErrorConfiguration;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;

@UiCodeGen
@Path("errorDetection")
public interface ErrorDetectionUiService {

    /**
     * applicationId is a primitive long with no DefaultValue, so JAX-RS binds an omitted query
     * parameter to 0 rather than null.
     */
    @POST
    @Path("updateErrorConfig")
    @Consumes("application/json")
    void setErrorConfiguration(@QueryParam("applicationId") long applicationId, ErrorConfiguration errorConfig) throws ServerException;

    @POST
    @Path("updatePythonErrorConfig")
    @Consumes("application/json")
    void setPythonErrorConfiguration(@QueryParam("applicationId") long applicationId, PythonErrorConfiguration errorConfig) throws ServerException;

    @POST
    @Path("updateDotNetErrorConfig")
    @Consumes("application/json")
    void setDotNetErrorConfiguration(@QueryParam("applicationId") long applicationId, DotNetErrorConfiguration errorConfig) throws ServerException;

    @POST
    @Path("updatePhpErrorConfig")
    @Consumes("application/json")
    void setPhpErrorConfiguration(@QueryParam("applicationId") long applicationId, PhpErrorConfiguration errorConfig) throws ServerException;

    @POST
    @Path("updateNodeJsErrorConfig")
    @Consumes("application/json")
    void setNodeJsErrorConfiguration(@QueryParam("applicationId") long applicationId, NodeJsErrorConfiguration errorConfig) throws ServerException;

}
