/*
 * Declares the JSON REST contract for SQL query records under /dbmon/sqlquery, passing inputs
 * through path parameters, query-string parameters and JSON bodies.
 */
package com.appdynamics.dbmon.api;

import com.appdynamics.dbmon.api.dtos.DBServerType;
import com.appdynamics.dbmon.api.dtos.SQLQuery;

import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Path("/dbmon/sqlquery")
public interface SQLQueryStore {

    @POST
    SQLQuery create(SQLQuery sqlQuery);

    @GET
    @Path("{id}")
    SQLQuery getById(@PathParam("id") long queryId);

    /**
     * Takes the ids as strings in the POST body and answers with a map from string key to a list
     * of queries.
     */
    @POST
    @Path("/ids")
    Map<String, List<SQLQuery>> getByIds(List<String> ids);

    /**
     * The DBServerType travels as the JSON body while the query id comes from the queryId query
     * parameter.
     */
    @POST
    @Path("/groupedquerytext")
    List<String> getGroupedQueryTextById(DBServerType dbServerType, @QueryParam("queryId") long queryId);

    @GET
    @Path("/hashcode")
    List<Long> findByHashCode(@QueryParam("hashcode") String hashcode);

    @POST
    @Path("/removeliteral")
    int removeLiteral();

    @POST
    @Path("/setdisplayname/{id}")
    int setDisplayName(@PathParam("id") long id, @QueryParam("displayname") String displayName);

}
