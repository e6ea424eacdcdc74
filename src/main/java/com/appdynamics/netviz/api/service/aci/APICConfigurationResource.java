/*
 * Declares the JSON REST contract at aci/apic/config for reading and saving one APIC
 * configuration, with the class-level media types applying to both methods.
 */
package com.appdynamics.netviz.api.service.aci;

import com.appdynamics.netviz.api.dto.aci.APICConfiguration;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("aci/apic/config")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public interface APICConfigurationResource {
    @GET
    public APICConfiguration getAPICConfiguration() throws ServerException;

    /**
     * The request body is bound to acConfig, and the same POST serves both create and update
     * without returning a body.
     */
    @POST
    public void createOrUpdateAPICConfiguration(APICConfiguration acConfig) throws ServerException;
}
