/*
 * Declares a JAX-RS resource under mobileTimersAndMetricsUiService. Two GET calls fetch view data
 * by path ids, and two POST calls take an EUMMobileCommonQuery JSON body and return
 * EUMMobileCustomDataResults.
 */
package com.appdynamics.ui.api.eum.mobile.customData;

import com.appdynamics.ui.api.eum.mobile.EUMMobileCommonQuery;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("mobileTimersAndMetricsUiService")
public interface MobileTimersAndMetricsUiService {

  /**
   * Here applicationId is a String, unlike the long ids in MobileInfoPointsUiService, so any
   * segment text reaches the method without conversion.
   */
  @GET
  @Path("getPlatformViewData/{applicationId}/{platform}")
  @Produces(MediaType.APPLICATION_JSON)
  EUMMobileTimersAndMetricsViewData getPlatformViewData(@PathParam("applicationId") String applicationId,
                                                     @PathParam("platform") String platform) throws ServerException;

  @GET
  @Path("getMobileApplicationViewData/{applicationId}/{mobileAppId}")
  @Produces(MediaType.APPLICATION_JSON)
  EUMMobileTimersAndMetricsViewData getMobileApplicationViewData(@PathParam("applicationId") String applicationId,
                                                              @PathParam("mobileAppId") String mobileAppId) throws ServerException;

  @POST
  @Path("getMobileTimersAndMetrics")
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  EUMMobileCustomDataResults getMobileTimersAndMetrics(EUMMobileCommonQuery query) throws ServerException;

  /**
   * Serves info points from a JSON query body, whereas
   * MobileInfoPointsUiService.getMobileInfoPoints takes its inputs as path segments; both return
   * EUMMobileCustomDataResults.
   */
  @POST
  @Path("getMobileInfoPoints")
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  EUMMobileCustomDataResults getMobileInfoPoints(EUMMobileCommonQuery query) throws ServerException;

}
