/*
 * Declares the JAX-RS contract under databases/queryDetails for a single query's details, display
 * metadata, blocker data and statistics specific to each database vendor. Detail and statistics
 * calls are POSTs that read a DBQueryDetailRequestParams body, so one request object feeds every
 * vendor endpoint, and each endpoint returns its own stats type. Metadata and blocker data are
 * GETs keyed only by query parameters.
 */
package com.appdynamics.ui.api.dbmon.services;

import com.appdynamics.ui.api.dbmon.dto.CouchbaseQueryStats;
import com.appdynamics.ui.api.dbmon.dto.DB2QueryStats;
import com.appdynamics.ui.api.dbmon.dto.DBQueryDetailRequestParams;
import com.appdynamics.ui.api.dbmon.dto.MSSqlQueryStats;
import com.appdynamics.ui.api.dbmon.dto.OracleQueryStats;
import com.appdynamics.ui.api.dbmon.dto.PostgreSQLQueryStats;
import com.appdynamics.ui.api.dbmon.dto.query.QueryBlockData;
import com.appdynamics.ui.api.dbmon.dto.query.QueryDetailsData;
import com.appdynamics.ui.api.dbmon.dto.query.QueryDetailsMetadata;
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

@Path("databases/queryDetails")
@UiCodeGen
@TSCodeGen(exclude = true)
public interface QueryDetailsUiService {

    /**
     * Bound to the queryDetails root through the slash path. It declares no Consumes, so any body
     * media type that a reader can map is accepted.
     */
    @POST
    @Path("/")
    @Produces(MediaType.APPLICATION_JSON)
    QueryDetailsData getQueryDetailsById(DBQueryDetailRequestParams requestParams) throws ServerException;


    @GET
    @Path("metadata")
    @Produces(MediaType.APPLICATION_JSON)
    QueryDetailsMetadata getQueryDetailsMetaData(@QueryParam("dbServerId") long dbServerId, @QueryParam("isCluster") boolean isCluster) throws ServerException;

    /**
     * Only the Couchbase statistics endpoint declares JSON as its consumed type. The other vendor
     * endpoints leave Consumes unset.
     */
    @POST
    @Path("couchbaseQueryStats")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    CouchbaseQueryStats getCouchbaseQueryStats(DBQueryDetailRequestParams data) throws ServerException;

    @POST
    @Path("oracleQueryStats")
    @Produces(MediaType.APPLICATION_JSON)
    OracleQueryStats getOracleQueryStats(DBQueryDetailRequestParams data) throws ServerException;

    @POST
    @Path("db2QueryStats")
    @Produces(MediaType.APPLICATION_JSON)
    DB2QueryStats getDB2QueryStats(DBQueryDetailRequestParams data) throws ServerException;

    @POST
    @Path("mssqlQueryStats")
    @Produces(MediaType.APPLICATION_JSON)
    MSSqlQueryStats getMSSqlQueryStats(DBQueryDetailRequestParams data) throws ServerException;

    @POST
    @Path("postgresqlQueryStats")
    @Produces(MediaType.APPLICATION_JSON)
    PostgreSQLQueryStats getPostgreSQLQueryStats(DBQueryDetailRequestParams data) throws ServerException;

    /**
     * Uses lower-case timerange, like getBlockingTreeData, and identifies the query by a string
     * queryHashCode. Omitted string parameters bind null, and omitted primitives bind 0 or false.
     */
    @GET
    @Path("getBlockerData")
    @Produces(MediaType.APPLICATION_JSON)
    QueryBlockData[] getBlockerData(@QueryParam("dbId") long dbId,
                                    @QueryParam("isCluster") boolean isCluster,
                                    @QueryParam("timerange") String timerange,
                                    @QueryParam("queryHashCode") String queryHashCode) throws ServerException;

}
