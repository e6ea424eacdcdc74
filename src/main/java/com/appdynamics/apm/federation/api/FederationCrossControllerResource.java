/*
 * Declares the JAX-RS contract for controller-to-controller data calls. Four POST methods take and
 * return JSON bodies, and one GET passes its two inputs as query parameters.
 */
package com.appdynamics.apm.federation.api;

import java.io.IOException;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * The data calls between federated controllers, under /controller/rest/federation/crosscontroller; a
 * friend controller is called through these annotations (FeignFederationClient).
 */
public interface FederationCrossControllerResource {

    /**
     * Returns a Set, but FederatedSelfBackendResolutionResponseData does not override equals, so
     * entries compare by identity and value duplicates are all kept.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/selfBackendResolution")
    Set<FederatedSelfBackendResolutionResponseData> performFederatedSelfBackendResolution(FederatedSelfBackendResolutionRequest federatedSelfBackResolution);

    /**
     * A set carries no order, so each returned status echoes entity type and id so the caller can
     * match it to a definition in the request.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/entityStatuses")
    Set<FederationEntityStatus> getFederationEntityStatus(FederationEntityStatusRequest entityStatusRequest) throws IOException;

    /**
     * Same body and result types as
     * IAsyncFederatedEntityHealthSupplierInternal.getHealthForLocalTiers, which declares
     * ServerException instead of IOException.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/tierHealth")
    FederatedBtAndTierHealthResult getTierHealth( FederatedTierHealthRequestData requestData) throws IOException;

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/tierHealthForAccountFlowMap")
    FederatedBtAndTierHealthResultAccount getTierAndBtHealthForAccountFlowMap( FederatedTierHealthRequestDataAccount requestData) throws IOException;

    /**
     * Both values arrive as strings, and a missing query parameter arrives as null. Unlike
     * FederationSnapshotFetcher, no child component id is sent.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/rsd/guid")
    FederationSnapshotChildRsdGuid getChildRsdGuidByParentRsdGuidAndExitSequence(@QueryParam("parent_snapshot_guid") String parentSnapshotGuid,
                                                                                 @QueryParam("parent_snapshot_exit_sequence") String parentSnapshotSequence);
}
