/*
 * Declares the JAX-RS endpoint under /metric for creating, deleting and looking up metrics,
 * accepting protobuf or JSON.
 */
package com.appdynamics.platform.services.metricmetadata;

import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;

@Path("/metric")
@Consumes({"application/x-protobuf", "application/json"})
public interface MetricResource {

    // create and delete carry no @Path, so PUT and DELETE on /metric itself reach them.
    // createIfNotExists is the POST alternative at its own sub-path.
    @PUT
    MetricMetadata.Metric create(MetricMetadata.Metric context);

    @Path("/createIfNotExists")
    @POST
    MetricMetadata.Metric createIfNotExists(MetricMetadata.Metric context);

    @DELETE
    void delete(CommonModel.ObjectReference ref);

    @Path("/getByReference")
    @POST
    MetricMetadata.Metric get(CommonModel.ObjectReference ref);

    @Path("/getByNameReference")
    @POST
    MetricMetadata.Metric get(CommonModel.NameNaturalReference ref);
}
