/*
 * Declares a JAX-RS resource under /dbmon/dbuser to create a DBUser, read one by path ID, or read
 * several by ID.
 */
package com.appdynamics.dbmon.api;

import com.appdynamics.dbmon.api.dtos.DBUser;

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
@Path("/dbmon/dbuser")
public interface DBUserStore {
  /**
   * Create a DBUser
   */
  @POST
  public long create(DBUser dbUser );

  /**
   * Get DBUser by ID
   *
   * @return DBUser with {@code id}
   */
  @GET
  @Path("{id}")
  public DBUser getById( @PathParam("id") long id );

  /**
   * The bulk read takes a JSON list of IDs in the POST body and answers with a map keyed by ID.
   */
  @POST
  @Path("/ids")
  public Map<Long, DBUser> getByIds(List<Long> ids);

}
