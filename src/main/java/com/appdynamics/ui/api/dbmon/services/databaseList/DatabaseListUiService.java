/*
 * Serves the paginated database list under "databases/list" through JSON POST endpoints plus a
 * count. getKeysAndMetadata filters by a DatabaseListRequestFilter, while getData and
 * getExportData take a list of Long values in that request slot; all three share the column enum
 * and maxDataPointsPerMetric.
 */
package com.appdynamics.ui.api.dbmon.services.databaseList;

import com.appdynamics.ui.api.dbmon.dto.DBServerListEntry;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

@AS3CodeGen(exclude=true)
@UiCodeGen
@TSCodeGen(exclude = true)
@Path("databases/list")
public interface DatabaseListUiService {

    /**
     * The path "/" maps this method to the resource path itself, so clients POST to databases/list
     * directly.
     */
    @POST @Path("/")
    @Consumes("application/json")
    @Produces("application/json")
    PaginatedResult<DBServerListEntry> getKeysAndMetadata(@QueryParam("maxDataPointsPerMetric") int maxDataPointsPerMetric,
            PaginatedRequest<DatabaseListRequestFilter, DatabaseListColumns> request) throws ServerException;
	
    @POST @Path("data")
    @Consumes("application/json")
    @Produces("application/json")
    PaginatedResult<DBServerListEntry> getData(@QueryParam("maxDataPointsPerMetric") int maxDataPointsPerMetric,
            PaginatedRequest<List<Long>, DatabaseListColumns> request) throws ServerException;
	
    /**
     * Unlike getData it returns a plain array rather than a PaginatedResult, though it accepts the
     * same request type.
     */
    @POST @Path("export")
    @Consumes("application/json")
    @Produces("application/json")
    DBServerListEntry[] getExportData(@QueryParam("maxDataPointsPerMetric") int maxDataPointsPerMetric, 
    									PaginatedRequest<List<Long>, DatabaseListColumns> request) throws ServerException;
	
    /**
     * Takes no parameters, so its result cannot reflect any request's filter.
     */
    @GET @Path("count")
    @Produces("application/json")
    int getCount() throws ServerException;
    
}
