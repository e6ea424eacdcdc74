/*
 * JAX-RS resource at geoMappingUiService: a JSON POST to fetchGeomapDatas takes a query of
 * country, region and city arrays and returns a JSON list of results.
 */
package com.appdynamics.ui.api.eum.common.geo;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("geoMappingUiService")
public interface GeoMappingUiService
{
    @POST
    @Path("fetchGeomapDatas")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    List<UiGeoMappingResult> fetchGeomapDatas(final UiGeoMappingQuery query);
}
