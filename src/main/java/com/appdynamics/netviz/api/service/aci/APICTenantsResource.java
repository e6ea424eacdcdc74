/*
 * Declares a single JSON GET endpoint at aci/tenants that returns the ACI tenant entities as a
 * collection, leaving the work to the implementing class.
 */
package com.appdynamics.netviz.api.service.aci;

import com.appdynamics.netviz.api.dto.aci.ACIEntity;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Collection;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("aci/tenants")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public interface APICTenantsResource {
    @GET
    public Collection<ACIEntity> getTenants() throws ServerException;
}
