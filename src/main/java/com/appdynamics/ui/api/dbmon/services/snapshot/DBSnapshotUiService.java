/*
 * Declares a JAX-RS resource under the "snapshot" path that serves database-monitoring data about
 * business transactions and the queries they run, with every response as JSON. The one GET
 * endpoint takes its filters as URL query parameters. The three POST endpoints take a single JSON
 * request object in the body. Every method may throw ServerException.
 */
package com.appdynamics.ui.api.dbmon.services.snapshot;

import com.appdynamics.ui.api.dbmon.dto.BTQueryListEntry;
import com.appdynamics.ui.api.dbmon.dto.BTQueryListRequest;
import com.appdynamics.ui.api.dbmon.dto.DBBTActivityReportData;
import com.appdynamics.ui.api.dbmon.dto.DBQueryDetailRequestParams;
import com.appdynamics.ui.api.dbmon.dto.DBQueryDetailsBTData;
import com.appdynamics.ui.api.dbmon.dto.DBQueryListEntry;
import com.appdynamics.ui.api.dbmon.dto.DBQueryListRequestData;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
@Path("snapshot")
public interface DBSnapshotUiService {
      /**
       * Reads dbId, isCluster, timeRange and topNum from the query string. JAX-RS binds an absent
       * primitive query parameter to its default, so a missing topNum arrives as 0 and a missing
       * isCluster as false.
       */
      @GET
    @Path("getBTActivityReportData")
            @Produces(MediaType.APPLICATION_JSON)
    @Consumes("application/json")
    DBBTActivityReportData getBTActivityReportData(@QueryParam("dbId") long dbId,
                                                          @QueryParam("isCluster") boolean isCluster,
                                                          @QueryParam("timeRange") String timeRange,
                                                          @QueryParam("topNum") int topNum) throws ServerException;
  
      /**
       * Takes the whole filter set as a JSON body rather than as query parameters, and returns one
       * array element per row of the list view.
       */
      @POST
    @Path("getBTListViewData")
            @Produces(MediaType.APPLICATION_JSON)
    @Consumes("application/json")
    DBQueryListEntry[] getBTListViewData(DBQueryListRequestData dbQueryListRequestData) throws ServerException;
      
      /**
       * Takes the query detail parameters as a JSON body and returns the business transaction data
       * for that query as one object.
       */
      @POST
    @Path("getQueryDetailsExecutingBTs")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes("application/json")
    DBQueryDetailsBTData getQueryDetailsExecutingBTs(DBQueryDetailRequestParams dbQueryDetailsRequestData) throws ServerException;
      
      /**
       * Served at getQueriesByBT even though the Java method is getQueriesExecutedByBT; clients
       * use the path, so renaming the method does not change the URL.
       */
      @POST
    @Path("getQueriesByBT")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes("application/json")
    BTQueryListEntry[] getQueriesExecutedByBT(BTQueryListRequest btQueryListRequest) throws ServerException;
      
        
}
