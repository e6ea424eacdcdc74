/*
 * Maps a JSON list of metric ids to a JSON object of metric id to metric name, using the metric
 * metadata service. The injectable constructor and the package-visible internal method let tests
 * supply their own service and call the mapping directly.
 */
package com.fenvetra.ee.controller.servlet.rest;

import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metric.query.MetricMetadataService;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.common.annotations.VisibleForTesting;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotNull;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("/metrics/metadata")
public class MetricMetadataResource {

    private final MetricMetadataService metadataService;

    public MetricMetadataResource() {
        this.metadataService = GuiceEJBInjectorHolder.getInjector().getInstance(MetricMetadataService.class);
    }

    @VisibleForTesting
    protected MetricMetadataResource(MetricMetadataService metadataService) {
        this.metadataService = metadataService;
    }

    /**
     * Converts metric ids to names.
     *
     * @param metricIds A list of metricIds that need to be mapped to names
     * @return A Map of metricId to metricName
     * @throws Exception
     */
    @POST
    @Path("/names")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Map<Long, String> getMetricNames(@NotNull List<Long> metricIds) throws Exception {
        return getMetricNamesInternal(metricIds);
    }

    @VisibleForTesting
    Map<Long, String> getMetricNamesInternal(List<Long> metricIds) throws Exception {

        // All the ids are resolved in one batch call to the metadata service.
        List<MetricProto.Metric> metrics = metadataService.getMetricsProtos(metricIds);

        // The map is sized from the returned list. Null entries are skipped and add no key; if two
        // entries share an id, the later name replaces the earlier one.
        Map<Long, String> metricReturn = new HashMap<>(metrics.size());
        for (MetricProto.Metric m : metrics) {
            if (m != null) {
                metricReturn.put(m.getId(), m.getName());
            }
        }
        return metricReturn;

    }

}
