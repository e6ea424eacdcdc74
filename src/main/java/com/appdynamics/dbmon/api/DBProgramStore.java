package com.appdynamics.dbmon.api;

import com.appdynamics.dbmon.api.dtos.DBProgram;

import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Path("/dbmon/dbprogram")
public interface DBProgramStore {
  /**
   * Create a DBProgram
   *
   * @param dbProgram program to create
   */
  @POST
  public long create(DBProgram dbProgram );

  /**
   * Get DBProgram by ID
   *
   * @return DBProgram with {@code id}
   */
  @GET
  @Path("{id}")
  public DBProgram getById( @PathParam("id") long id );

  /**
   * Bulk program lookup, done as a POST so the ID list fits in the body; the returned map is keyed
   * by ID.
   */
  @POST
  @Path("/ids")
  public Map<Long, DBProgram> getByIds(List<Long> ids);

}
