/*
 * JAX-RS interface under the path "histogram" that declares four endpoints returning chart data as
 * JSON. Two GET methods take an entity type and id from the path, plus a time range, a baseline id
 * and a maximum point count from the query string, and return HistogramData. Two POST methods
 * instead take a request body, a segment filter or an event-stream query, and return snapshot or
 * event histogram data. Each may throw ServerException.
 */
package com.appdynamics.ui.api.apm.histogram;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.events.EventStreamUiItemQuery;
import com.appdynamics.ui.common.api.events.EventsHistogramData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("histogram")
public interface HistogramUiService {
	
	/*
	 * Get Histogram Chart Data(count data, average response time data, baseline data)
	 */
	@GET
	@Path("txScoreChartData/{entityType}/{entityId}")
	@Produces (MediaType.APPLICATION_JSON)
	public HistogramData getTxScoreChartData(@PathParam ("entityType") String entityType, @PathParam("entityId") long entityId, @QueryParam("time-range")String timeRange,
												@QueryParam("baseline")long baseline, @QueryParam("max-data-points")int maxDataPoints)throws ServerException;

	/**
	 * Same parameter shape as getTxScoreChartData; under JAX-RS a missing baseline or
	 * max-data-points query parameter binds the primitive to 0, and a missing time-range to null.
	 */
	@GET
	@Path("errorHistogramData/{entityType}/{entityId}")
	@Produces(MediaType.APPLICATION_JSON)
	public HistogramData getErrorHistogramData (@PathParam("entityType") String entityType, @PathParam("entityId") long entityId, @QueryParam("time-range") String timeRange, @QueryParam("baseline") long baseline, @QueryParam("max-data-points") int maxDataPoints)throws ServerException;
	/*
	 * Get data and histogram chart data for snapshots.
	 */
	@POST
	@Path("snapshotsHistogramData")
	@Produces(MediaType.APPLICATION_JSON)
	public SnapshotsHistogramData getSnapshotsHistogramData(RequestSegmentDataFilter request)throws ServerException;
	
	@POST
    @Path("eventsHistogramData")
    @Produces(MediaType.APPLICATION_JSON)
    public EventsHistogramData getEventsHistogramData(EventStreamUiItemQuery eventStreamUiItemQuery) throws ServerException;
}
