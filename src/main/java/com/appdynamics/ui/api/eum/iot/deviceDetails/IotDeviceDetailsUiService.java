package com.appdynamics.ui.api.eum.iot.deviceDetails;

import com.appdynamics.ui.api.eum.common.waterfall.WaterfallElementBtDataRequest;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Declares the JAX-RS endpoints under iotDeviceDetailsUiService for one IoT device's detail view.
 * getIotActivityStream returns the device's activity stream, including waterfall elements. A
 * WaterfallElement can hold a btDataRequest, and a list of those requests is posted to
 * getActivityStreamBtData to resolve the BT details. getDeviceGraph returns graph points for one
 * field of a device.
 */
@Path("iotDeviceDetailsUiService")
@UiCodeGen
public interface IotDeviceDetailsUiService {

    /**
     * Every input comes from a path segment, so deviceType, deviceGuid and the time range string
     * must survive URL encoding.
     */
    @Path("getIotActivityStream/{applicationId}/{deviceType}/{deviceGuid}/{timerange}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public EumIotActivityStreamData getIotActivityStream(
            @PathParam("applicationId") long appKeyId,
            @PathParam("deviceType") String deviceType,
            @PathParam("deviceGuid") String deviceGuid,
            @PathParam("timerange") String timeRangeString) throws ServerException;


    @Path("getDeviceGuidForEvent/{eventGuid}/{timerange}")
    @GET
    public String getDeviceGuidForEvent(
            @PathParam("eventGuid") String eventGuid,
            @PathParam("timerange") String timeRangeString) throws ServerException;


    /**
     * Resolves a list of {@link com.appdynamics.ui.api.eum.common.waterfall.WaterfallElementBtDataRequest} objects into their associated BT data.
     */

    @Path("getActivityStreamBtData")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public EumIotActivityStreamBtData getActivityStreamBtData(List<WaterfallElementBtDataRequest> waterfallElementBtDataRequests);

    /**
     * Uses POST with a JSON body instead of path segments, and reads every parameter from an
     * EumIotDeviceDetailsGraphQuery.
     */
    @Path("getDeviceGraph")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public EumIotDeviceGraphData getDeviceGraph(EumIotDeviceDetailsGraphQuery query) throws ServerException;

}
