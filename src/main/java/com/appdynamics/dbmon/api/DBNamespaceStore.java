package com.appdynamics.dbmon.api;

import com.appdynamics.dbmon.api.dtos.DBNamespace;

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
@Path("/dbmon/dbnamespace")
public interface DBNamespaceStore {
  /**
   * Create a DBNamespace
   *
   * @param dbNamespace namespace to create
   */
  @POST
  public long create(DBNamespace dbNamespace);

  /**
   * Get DBNamespace by ID
   *
   * @return DBNamespace with {@code id}
   */
  @GET
  @Path("{id}")
  public DBNamespace getById(@PathParam("id") long id);

  /**
   * Bulk namespace lookup. The ID list is sent in a POST body, and each found entry is keyed by
   * its ID in the result.
   */
  @POST
  @Path("/ids")
  public Map<Long, DBNamespace> getByIds(List<Long> ids);

}
