/*
 * Exposes two JSON POST operations under the overflowtraffic path. The event operation takes an
 * OverflowTrafficRequest and answers with an OverflowTrafficResult, while registerBt accepts a
 * BusinessTransaction and returns nothing. Both declare ServerException for failures.
 */
package com.appdynamics.ui.api.apm.bt;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * A web service interface which provides functions for getting details about overflow traffic
 *
 */
@Path("overflowtraffic")
@UiCodeGen
public interface OverflowTrafficUiService
{
    /**
     * JAX-RS joins this path to the interface path, giving overflowtraffic/event.
     */
    @POST
    @Path("event")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public OverflowTrafficResult getEventDetails(OverflowTrafficRequest request) throws ServerException;
    
    @POST
    @Path("registerBt")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public void registerBusinessTransaction(BusinessTransaction businessTransactionDto) throws ServerException;
}
