/*
 * Declares a JAX-RS resource under /dbmon/dbwaitstate to create and read wait states and to mark
 * them excluded or included, either by ID or, per DBServerType, by name.
 */
package com.appdynamics.dbmon.api;

import com.appdynamics.dbmon.api.dtos.DBServerType;
import com.appdynamics.dbmon.api.dtos.DBWaitState;

import java.util.List;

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
@Path("/dbmon/dbwaitstate")
public interface DBWaitStateStore {
  /**
   * Create a DBWaitState.
   *
   * @param state wait state to create
   */
  @POST
  public long create(DBWaitState state);

  /**
   * Get DBWaitState by ID
   *
   * @return DBWaitState with {@code id}
   */
  @GET
  @Path("{id}")
  public DBWaitState getById(@PathParam("id") long id);

  @GET
  @Path("all")
  public List<DBWaitState> getAll();

  @GET
  @Path("excludedwaitstates")
  public List<DBWaitState> getExcludedWaitStates();

  /**
   * The dbType segment is converted to the DBServerType enum, so it must match a constant name;
   * when a path parameter fails to convert, JAX-RS answers 404.
   */
  @GET
  @Path("excludedwaitstatesfordbtype/{dbType}")
  public List<DBWaitState> getExcludedWaitStatesForServerType(@PathParam("dbType") DBServerType dbType);


  @POST
  @Path("excludewaitstatesbyname/{dbType}")
  public void excludeWaitStatesByName(@PathParam("dbType") DBServerType dbType, @QueryParam("name") List<String> statesToExclude);

  /**
   * IDs are repeated id query parameters, e.g. ?id=3&id=7, not a JSON body.
   */
  @POST
  @Path("excludewaitstates/update")
  public int excludeWaitStates(@QueryParam("id") List<Long> ids);

  @POST
  @Path("includewaitstates/update")
  public int includeWaitStates(@QueryParam("id") List<Long> ids);

}
