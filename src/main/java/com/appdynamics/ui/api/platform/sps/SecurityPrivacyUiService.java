/*
 * JAX-RS contract under path v1/sps that returns a ServiceConfig as JSON for one service type,
 * with query parameters for the application, paging, the config type and a mock switch.
 */
package com.appdynamics.ui.api.platform.sps;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.sps.ConfigType;
import com.fenvetra.ee.controller.api.constants.sps.ServiceType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("v1/sps")
public interface SecurityPrivacyUiService {

    @GET
    @Path("serviceConfigs/{serviceType}")
    @Produces(MediaType.APPLICATION_JSON)
    public ServiceConfig getServiceConfigs(@PathParam("serviceType") ServiceType serviceType, @QueryParam("applicationId") final long appId,
                                           @DefaultValue("0") @QueryParam("start") final long offset,
                                           @DefaultValue("1000") @QueryParam("limit") final long maxResult,
                                           @QueryParam("configType") final ConfigType filter,
                                           @DefaultValue("false") @QueryParam("mock") final boolean mock)
            throws ServerException;
}
