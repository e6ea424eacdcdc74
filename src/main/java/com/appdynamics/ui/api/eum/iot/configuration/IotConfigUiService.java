/*
 * Declares a JAX-RS resource under iotConfig that reads and replaces the network request
 * configuration of one IoT application, chosen by the applicationId path segment.
 */
package com.appdynamics.ui.api.eum.iot.configuration;

import com.appdynamics.ui.api.eum.common.configuration.NetworkRequestsConfigData;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("iotConfig")
@UiCodeGen
public interface IotConfigUiService {

    /**
     * The URL segment applicationId binds to the Java parameter appKeyId, and the current
     * configuration comes back as JSON.
     */
    @Path("networkRequestsConfig/{applicationId}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public NetworkRequestsConfigData getNetworkRequestsConfig(@PathParam("applicationId") long appKeyId) throws ServerException;

    /**
     * PUT shares the getter's path and takes the new configuration as a JSON body. It returns no
     * body.
     */
    @Path("networkRequestsConfig/{applicationId}")
    @PUT
    @Consumes(MediaType.APPLICATION_JSON)
    public void setNetworkRequestConfig(@PathParam("applicationId") long appKeyId, NetworkRequestsConfigData newConfigData) throws ServerException;
}
