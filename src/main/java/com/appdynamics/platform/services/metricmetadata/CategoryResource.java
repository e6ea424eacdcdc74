/*
 * Declares the JAX-RS endpoint under /category that creates, deletes and looks up metric
 * categories, accepting protobuf or JSON bodies.
 */
package com.appdynamics.platform.services.metricmetadata;

import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

@Path("/category")
@Consumes({"application/x-protobuf", "application/json"})
public interface CategoryResource {

    @Path("/create")
    @POST
    MetricMetadata.Category create(MetricMetadata.Category category);

    @Path("/delete")
    @DELETE
    void delete(CommonModel.ObjectReference ref);

    // Both lookups use POST so the reference travels in the request body. The two get overloads
    // differ only by parameter type and are told apart by their sub-paths.
    @Path("/getByReference")
    @POST
    MetricMetadata.Category get(CommonModel.ObjectReference ref);

    @Path("/getByNameReference")
    @POST
    MetricMetadata.Category get(CommonModel.NameNaturalReference ref);
}
