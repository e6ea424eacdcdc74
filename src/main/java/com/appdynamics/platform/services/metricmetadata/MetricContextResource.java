/*
 * Declares the JAX-RS endpoint under /metricContext for creating, deleting and querying metric
 * contexts, with protobuf or JSON request bodies. Single and batch forms sit side by side. The
 * batch lookups take a collection of references or a list of predicates, and return results keyed
 * by start reference or as a list of lists. It also exposes building a metric chain from vertices
 * and edges, reading a flow map or metric name for a reference, and getting or creating a metric
 * segment.
 */
package com.appdynamics.platform.services.metricmetadata;

import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.metricmetadata.dto.MetricContextPredicate;
import com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;

@Path("/metricContext")
@Consumes({"application/x-protobuf", "application/json"})
public interface MetricContextResource {
    // This method has no @Path, so a PUT on the base /metricContext path itself reaches create.
    @PUT
    MetricMetadata.MetricContext create(MetricMetadata.MetricContext context);

    @DELETE
    @Path("/delete")
    void delete(CommonModel.ObjectReference ref);

    @POST
    @Path("/clearAssociateEntityRelationship")
    void clearAssociateEntityRelationship(CommonModel.ObjectReference ref);

    @Path("/getByReference")
    @POST
    MetricMetadata.MetricContext get(CommonModel.ObjectReference ref);

    @Path("/getByNameReference")
    @POST
    MetricMetadata.MetricContext get(MetricMetadata.MetricContextNaturalRef ref);

    @Path("/getRelatedMetricContexts")
    @POST
    Collection<MetricMetadata.MetricContext> getRelatedMetricContexts(CommonModel.ObjectReference startVertex);

    @Path("/batchGetRelatedMetricContexts")
    @POST
    Map<CommonModel.ObjectReference, Collection<MetricMetadata.MetricContext>> getRelatedMetricContexts(Collection<CommonModel.ObjectReference> startVertices);

    @Path("/getMetricContextByPredicate")
    @POST
    List<MetricMetadata.MetricContext> getMetricContextByPredicate(MetricContextPredicate predicate);

    @Path("/batchGetMetricContextByPredicate")
    @POST
    List<List<MetricMetadata.MetricContext>> batchGetMetricContextByPredicate(List<MetricContextPredicate> predicates);

    @Path("/createMetricChain")
    @POST
    CommonModel.ObjectReference createMetricChain(MetricMetadata.VerticesAndEdges context) throws Exception;

    // These GET methods take a reference as their only parameter with no parameter annotation, so
    // JAX-RS binds it from the request entity.
    @Path("/getFlowMap")
    @GET
    MetricMetadata.FlowMap getFlowMap(CommonModel.ObjectReference ref);

    @Path("/getMetricName")
    @GET
    String getMetricName(CommonModel.ObjectReference ref);

    @Path("/createMetricSegment")
    @POST
    CommonModel.ObjectReference createIfNotExistsAndGetMetricSegment(MetricMetadata.NaturalRef ref) throws Exception;

}
