/*
 * Declares dashboard lookups under dashboards: the custom dashboards as UiEntity, plus two
 * entity-selector reads, one listing entity types and one listing entity summaries filtered by
 * type and application.
 */
package com.appdynamics.ui.api.platform.dashboards;

import com.appdynamics.controller.api.metadata.dto.EntitySummaryDto;
import com.appdynamics.controller.api.metadata.dto.EntityTypeDto;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.entity.UiEntity;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("dashboards")
public interface DashboardsUiService {

    @GET
    @Path("getCustomDashboards")
    @Produces(MediaType.APPLICATION_JSON)
    UiEntity[] getCustomDashboards() throws ServerException;

    @GET
    @Path("entitySelector/entities")
    @Produces(MediaType.APPLICATION_JSON)
    List<EntitySummaryDto> getEntitySummaries(@QueryParam("type") EntityType type, @QueryParam("application_id") @DefaultValue("0") long apm_application_id) throws ServerException;

    /**
     * Unlike the other methods here, it declares no ServerException.
     */
    @GET
    @Path("entitySelector/types")
    @Produces(MediaType.APPLICATION_JSON)
    List<EntityTypeDto> getAllEntityTypes();

}
