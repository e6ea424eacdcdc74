package com.appdynamics.ui.api.dbmon.services.liveView;

import com.appdynamics.ui.api.dbmon.dto.DBLiveViewData;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.dbmon.DBLiveViewMetricData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * REST endpoints under "liveView" that feed the Live View screen. An absent dbServerId binds to 0
 * and an absent isCluster to false, so callers should send both. When isCluster is true, the id
 * names a cluster. Only maxDataPointsPerMetric has a declared default, 120. The data endpoint
 * reads the server id from the query name "id", not "dbServerId".
 */
@UiCodeGen
@Path("liveView")
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public interface LiveViewUiService {
	/**
	 * Get metric data for Live View
	 * @param dbServerId Id of the database server
	 * @param isCluster If set to false, time range will be adjusted with session start time (if any)
	 * @param timeRange Time range in HOURS:MIN format
	 * @param maxDataPointsPerMetric Maximum amount of data points to aggregate (if any)
	 * @return DBLiveViewMetricData
	 * @throws ServerException
	 */
	@GET
	@Path("metrics")
	@Produces({ MediaType.APPLICATION_JSON })
    DBLiveViewMetricData getLiveViewMetricData(@QueryParam("dbServerId") long dbServerId,
                                               @QueryParam("isCluster") boolean isCluster,
                                               @QueryParam("timeRange") String timeRange,
                                               @QueryParam("maxDataPointsPerMetric") @DefaultValue("120") int maxDataPointsPerMetric) throws ServerException;
	
	/**
	 * Get current data for the dbServer
	 * @param dbServerId Id of the database server
	 * @param isCluster Indicates that dbServerId param is DBCluster
	 * @return DBLiveViewData
	 * @throws ServerException
	 */
	@GET
	@Path("data")
	@Produces({ MediaType.APPLICATION_JSON })
	DBLiveViewData getDBLiveViewData(@QueryParam("id") long dbServerId, @QueryParam("isCluster") boolean isCluster) throws ServerException;
	
}
