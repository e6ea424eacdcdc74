/*
 * Declares the JAX-RS endpoint under /metricMetadata. It creates a metric context from a
 * MetricContextContainer when none exists yet, reads or deletes one by the reference of the entity
 * it is aggregated at, and clears its associated entity relationships.
 */
package com.appdynamics.platform.services.metricmetadata;

import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

@Path("/metricMetadata")
@Consumes({"application/x-protobuf", "application/json"})
public interface MetricMetadataResource {

    @Path("/createMetricContext")
    @POST
    MetricMetadata.MetricContext createMetricContextIfNotExists(MetricContextContainer metricContextContainer) throws Exception;

    // This is a GET whose reference is bound from the request body, unlike the POST-based delete
    // and clear.
    @Path("/getMetricContext")
    @GET
    MetricMetadata.MetricContext getMetricContext(CommonModel.ObjectReference metricCtxAggregatedAtRef);

    @Path("/deleteMetricContext")
    @POST
    void deleteMetricContext(CommonModel.ObjectReference metricCtxAggregatedAtRef) throws Exception;

    @Path("/clearAssociateEntityRelationship")
    @POST
    void clearAssociateEntityRelationshipForMetricContext(CommonModel.ObjectReference metricCtxRef)throws Exception;
}
