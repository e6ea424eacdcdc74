/*
 * Declares a JAX-RS resource under mobileSnapshotDetailsUiService for snapshot screens. Two GET
 * calls return view data, two POST calls fetch or archive a snapshot from a JSON body, and a
 * further GET returns one network request record.
 */
package com.appdynamics.ui.api.eum.mobile.networkRequests;

import com.appdynamics.ui.api.eum.common.EUMArchiveRequest;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileSnapshotData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.io.IOException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("mobileSnapshotDetailsUiService")
public interface MobileSnapshotDetailsUiService {

  @GET
  @Path("getPlatformViewData/{applicationId}/{platform}")
  @Produces(MediaType.APPLICATION_JSON)
  EUMMobileSnapshotDetailsViewData getPlatformViewData(@PathParam("applicationId") String applicationId,
                                                     @PathParam("platform") String platform) throws ServerException;

  @GET
  @Path("getMobileApplicationViewData/{applicationId}/{mobileAppId}")
  @Produces(MediaType.APPLICATION_JSON)
  EUMMobileSnapshotDetailsViewData getMobileApplicationViewData(@PathParam("applicationId") String applicationId,
                                                              @PathParam("mobileAppId") String mobileAppId) throws ServerException;

  @POST
  @Path("getMobileSnapshot")
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  EUMMobileSnapshotData getMobileSnapshot(EUMMobileSnapshotDetailsQuery query) throws ServerException;

  /**
   * The Java method is archiveEvent but the route is archiveSnapshot; clients call the path, so
   * renaming the method leaves the URL unchanged. This call can also throw IOException.
   */
  @POST
  @Path("archiveSnapshot")
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  EUMMobileSnapshotData archiveEvent(EUMArchiveRequest eumArchiveRequest) throws ServerException, IOException;

  /**
   * eventId comes from the path, while appKey and applicationId are query parameters; an absent
   * applicationId arrives as 0 and a missing appKey arrives as null.
   */
  @GET
  @Path("getNetworkRequestRecordDetails/{eventId}")
  @Produces(MediaType.APPLICATION_JSON)
  EUMNetworkRequestRecordDetails getNetworkRequestRecordDetails(@PathParam("eventId") String eventId,
                                                                @QueryParam("appKey") String appKey,
                                                                @QueryParam("applicationId") long applicationId) throws ServerException;

}
