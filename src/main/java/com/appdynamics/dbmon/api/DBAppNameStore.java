package com.appdynamics.dbmon.api;

import com.appdynamics.dbmon.api.dtos.DBAppName;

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
@Path("/dbmon/dbAppName")
public interface DBAppNameStore {
  /**
   * Create a DBAppName
   *
   * @param dbAppName app name to create
   */
  @POST
  public long create(DBAppName dbAppName);

  /**
   * Get DBAppName by ID
   *
   * @return DBAppName with {@code id}
   */
  @GET
  @Path("{id}")
  public DBAppName getById(@PathParam("id") long id);

  /**
   * Bulk lookup sent as a POST so the ID list goes in the body; the result is keyed by ID.
   */
  @POST
  @Path("/ids")
  public Map<Long, DBAppName> getByIds(List<Long> ids);

}
