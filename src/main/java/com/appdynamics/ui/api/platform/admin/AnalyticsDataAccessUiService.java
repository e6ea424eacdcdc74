/*
 * Defines JSON endpoints under "analyticsDataAccessUiService" that list analytics saved search
 * summaries, applications, event schema names and field values. They also save, read and delete
 * the AnalyticsDataAccess tied to an account role. Reads and deletes take the role id from the URL
 * path, while save takes the whole object as a JSON body.
 */
package com.appdynamics.ui.api.platform.admin;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AnalyticsDataAccess;
import com.fenvetra.ee.controller.api.dto.AnalyticsSavedSearchSummary;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("analyticsDataAccessUiService")
public interface AnalyticsDataAccessUiService {

  @Path("searchSummaries")
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public AnalyticsSavedSearchSummary[] getAllAnalyticsSearchSummaries() throws ServerException;

  @Path("analyticsApplications")
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  public Application[] getAllAnalyticsApplications() throws ServerException;

  @Path("enabledAnalyticsApplications")
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  public Application[] getEnabledAnalyticsApplications() throws ServerException;

  /**
   * Each template variable matches a single path segment, so the field path must not contain a
   * slash. The result is a JSON object mapping string keys to string values.
   */
  @Path("allFieldValuesWithAppName/{fieldFullPath}/{eventType}")
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  public Map<String, String> getAllFieldValuesWithAppName(@PathParam("fieldFullPath") String fieldFullPath, @PathParam("eventType") String eventType) throws ServerException;

  @Path("allEventSchemaNames")
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  public String[] getAllEventSchemaNames() throws ServerException;

  @Path("analyticsDataAccess/save")
  @POST
  @Consumes(MediaType.APPLICATION_JSON)
  public AnalyticsDataAccess saveAnalyticsDataAccess(AnalyticsDataAccess access) throws ServerException;

  /**
   * The Java parameter is named roleId but binds the "accountRoleId" path variable. Renaming the
   * template therefore means changing the annotation, not the parameter.
   */
  @Path("analyticsDataAccess/{accountRoleId}")
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  public AnalyticsDataAccess getAnalyticsDataAccessForRole(@PathParam("accountRoleId") long roleId) throws ServerException;

  /**
   * Returns every AnalyticsDataAccess for the current user, with no id in the path.
   */
  @Path("analyticsDataAccess/currentUser/all")
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  public AnalyticsDataAccess[] getAllAnalyticsDataAccessForUser() throws ServerException;

  @Path("analyticsDataAccess/delete/{accountRoleId}")
  @POST
  @Consumes(MediaType.APPLICATION_JSON)
  public void deleteAnalyticsDataAccessForRole(@PathParam("accountRoleId") long roleId) throws ServerException;

}
