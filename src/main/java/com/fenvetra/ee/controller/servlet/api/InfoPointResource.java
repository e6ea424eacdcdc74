/*
 * Exposes read-only REST endpoints for information-point gatherer configurations: the whole
 * collection, one entry by id, and the stale entries. Each handler passes the injected
 * IInfoPointGathererConfigManager to a RestApiInfoPointsUtils instance, which builds the RestAPI
 * message, and the handler wraps the result in a 200 response.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.rest.api.RestAPI;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.services.model.IInfoPointGathererConfigManager;

import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

public class InfoPointResource extends Resource {

  private static Logger logger = Logger.getLogger(InfoPointResource.class.getName());
  /**
   * Optional application scope, handed unchanged to the collection and stale-entry builders; the
   * by-id lookup does not use it.
   */
  private Optional<Long> _appId;
  private RestApiInfoPointsUtils restApiInfoPointsUtils;



  public InfoPointResource(Optional<Long> appId) {
     this._appId = appId;
     // Each resource instance creates its own helper, and every endpoint goes through it.
     restApiInfoPointsUtils = new RestApiInfoPointsUtils();
  }


  @GET
  @Produces({ "application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1" })
  public Response get(@Context UriInfo uri, @Context IInfoPointGathererConfigManager infoPointGathererConfigManager) {
    // The request's absolute path builder is passed along so the helper can derive URIs from the
    // collection's own address.
    RestAPI.InfoPointConfigs.Builder builder = restApiInfoPointsUtils.createInfoPointsBuilderForApp(infoPointGathererConfigManager, _appId, uri.getAbsolutePathBuilder());
    return Response.ok(builder.build()).build();
  }

  @GET
  @Path("{infoPointId}")
  @Produces({ "application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1" })
  public Response getInfoPointById(@PathParam("infoPointId") long infoPointId, @Context UriInfo uri, @Context IInfoPointGathererConfigManager infoPointGathererConfigManager) {
    // Only the numeric id and the manager are passed, so the application scope and the request URI
    // play no part in this lookup.
    RestAPI.InfoPointConfig.Builder builder = restApiInfoPointsUtils.createInfoPointsBuilder(infoPointGathererConfigManager, infoPointId);
    return Response.ok(builder.build()).build();
  }


  @GET
  @Path("staleips")
  @Produces({ "application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1" })
  public Response getStaleInfoPoints(@Context IInfoPointGathererConfigManager infoPointGathererConfigManager) {
    // Served under the fixed sub-path staleips, which Path matching takes before the {infoPointId}
    // template; it takes no UriInfo.
    RestAPI.InfoPointConfigs.Builder builder = restApiInfoPointsUtils.createStaleInfoPointsBuilder(infoPointGathererConfigManager, _appId);
    return Response.ok(builder.build()).build();
  }

}
