/*
 * Declares a JAX-RS resource under mobileInfoPointsUiService with two GET operations that take
 * every input from path segments and return JSON.
 */
package com.appdynamics.ui.api.eum.mobile.customData;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ui.EUMIdentifer;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("mobileInfoPointsUiService")
public interface MobileInfoPointsUiService {

  /**
   * Returns an array of EUMIdentifer for the given ids and platform; a non-numeric applicationId
   * or mobileApplicationId segment fails conversion to long before the method runs.
   */
  @GET
  @Path("getAppVersions/{applicationId}/{mobileApplicationId}/{platform}")
  @Produces(MediaType.APPLICATION_JSON)
  EUMIdentifer[] getAppVersions(@PathParam("applicationId") long applicationId,
                                  @PathParam("mobileApplicationId") long mobileApplicationId,
                                  @PathParam("platform") String platform) throws ServerException;

  /**
   * timeRangeString must fit in a single path segment, so an unescaped slash in it would break
   * route matching.
   */
  @GET
  @Path("getMobileInfoPoints/{applicationId}/{mobileApplicationId}/{platform}/{timeRangeString}")
  @Produces(MediaType.APPLICATION_JSON)
  EUMMobileCustomDataResults getMobileInfoPoints(@PathParam("applicationId") long applicationId,
                                          @PathParam("mobileApplicationId") long mobileApplicationId,
                                          @PathParam("platform") String platform,
                                          @PathParam("timeRangeString") String timeRangeString) throws ServerException;

}
