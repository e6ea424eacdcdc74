/*
 * Declares two POST endpoints under metric-data that read and write JSON: query turns a
 * MetricDataRequest into a MetricData array, and query/v2 turns a MetricQueryV2 into
 * UiMetricDataV2 collections keyed by long.
 */
package com.appdynamics.ui.common.api.metric;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Collection;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

@UiCodeGen
@Path("metric-data")
public interface MetricQueryUiService {
    /**
     * Both methods list the unchecked IllegalArgumentException and NullPointerException, which
     * only documents them; ServerException is the one callers are made to handle.
     */
    @POST
    @Path("query")
    @Consumes("application/json")
    @Produces("application/json")
    MetricData[] getMetricDataListByMaxDataPoints(
            MetricDataRequest metricDataRequest)
            throws IllegalArgumentException, NullPointerException,
            ServerException;

    @POST
    @Path("query/v2")
    @Consumes("application/json")
    @Produces("application/json")
    Map<Long, Collection<UiMetricDataV2>> getMetricDataV2ByMaxDataPoints(
            MetricQueryV2 metricQuery)
            throws IllegalArgumentException, NullPointerException,
            ServerException;
}
