package com.appdynamics.platform.services.metametadata;

import com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel;
import com.appdynamics.platform.services.metametadata.impl.InMemoryMetaMetadataResource;
import com.google.inject.ImplementedBy;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

/**
 * The entity types the services register and the life cycle settings of their entities. Served
 * in-process by {@link InMemoryMetaMetadataResource} unless a binding says otherwise.
 */
@ImplementedBy(InMemoryMetaMetadataResource.class)
@Path("metametadata")
public interface MetaMetadataResource {

    @POST
    @Path("/type")
    void registerType(MetaMetadataModel.EntityTypeDTO type);

    @POST
    @Path("/lifecycle")
    void registerEntityLifecycleConfigurations(MetaMetadataModel.EntityLifecycleConfigurations configurations);

    /**
     * The life cycle settings of the entity type.
     */
    @GET
    @Path("/lifecycle")
    @Produces({"application/x-protobuf", "application/json"})
    MetaMetadataModel.EntityLifecycleConfiguration getEntityLifecycleConfiguration(@QueryParam("entityType") String entityType);
}
