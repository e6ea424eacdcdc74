/*
 * Declares the REST contract at aci/mapping for listing, saving and deleting mappings between
 * applications and ACI entities. Media types are set on each method because the interface declares
 * none at class level.
 */
package com.appdynamics.netviz.api.service.aci;

import com.appdynamics.netviz.api.dto.aci.AppdACIEntityMapping;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Collection;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("aci/mapping")
public interface APICEntityMappingResource {
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Collection<AppdACIEntityMapping> getMappings() throws ServerException;

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    public void createOrUpdateMapping(Set<AppdACIEntityMapping> mappings) throws ServerException;

    /**
     * Repeated appIds query parameters, such as appIds=1&appIds=2, are collected into the set, so
     * duplicate ids collapse. A value that is not a valid Long fails conversion before this method
     * runs.
     */
    @DELETE
    @Consumes(MediaType.APPLICATION_JSON)
    public void deleteMappings(@QueryParam("appIds") Set<Long> appIds) throws ServerException;
}
