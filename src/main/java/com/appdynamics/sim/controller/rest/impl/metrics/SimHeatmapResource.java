/*
 * Keeps open heat map handles in memory and answers clustered metric data for them.
 * createHeatmapHandle stores the request under a new random handle, and closeHeatmapHandle drops
 * it. Each query looks the handle up, builds one cluster filter from the stored application, tier
 * and time range, and passes it to SimMetricDataResource, which clusters either the machines or
 * the nodes per time slice. The anchor query uses the metric and constraints stored with the
 * handle. Other queries name their own metric, and can narrow the clusters to a given list of
 * entity ids.
 */
package com.appdynamics.sim.controller.rest.impl.metrics;

import com.appdynamics.sim.common.ui.rest.metrics.SimMetricClusterConstraintsDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimMetricClusteredTimeSeriesDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimMetricsClusterQueryFilterDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimTimeSliceClusterDto;
import com.appdynamics.sim.controller.rest.metrics.HeatmapClusterQueryDto;
import com.appdynamics.sim.controller.rest.metrics.HeatmapHandleDto;
import com.appdynamics.sim.controller.rest.metrics.HeatmapHandleRequestDto;
import com.appdynamics.sim.controller.rest.metrics.SimClusteredMetricDataDto;
import com.appdynamics.sim.controller.rest.metrics.SimHeatmapService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Heat maps of the machines (and the nodes on them) of an application or tier: a handle keeps the
 * application, tier, time range and anchor metric of a heat map until it is closed; the anchor and
 * the other metrics are clustered per time slice by the machine metric clustering.
 */
@Singleton
public class SimHeatmapResource implements SimHeatmapService {

    /**
     * The two types that getKnownEntityTypes reports and that getClusteredMetricData accepts as
     * its entityType. The set is immutable, so it can be handed out as it is.
     */
    private static final Set<String> ENTITY_TYPES = ImmutableSet.of(EntityType.SIM_MACHINE.name(),
            EntityType.APPLICATION_COMPONENT_NODE.name());

    private final SimMetricDataResource metricDataResource;
    /**
     * Open handles and the request each was made with. It is a concurrent map because this
     * singleton serves every request. An entry stays until closeHeatmapHandle removes it.
     */
    private final Map<String, HeatmapHandleRequestDto> requestByHandle = new ConcurrentHashMap<>();

    @Inject
    public SimHeatmapResource(SimMetricDataResource metricDataResource) {
        this.metricDataResource = metricDataResource;
    }

    @Override
    public HeatmapHandleDto createHeatmapHandle(HeatmapHandleRequestDto heatmapHandleRequest) {
        // Every later query reads the time range from the stored request, so a request without one
        // gets no handle.
        if (heatmapHandleRequest == null || heatmapHandleRequest.getTimeRange() == null) {
            throw status(Response.Status.BAD_REQUEST, "A time range is required");
        }
        // A random UUID string serves as the handle. The stored request is not copied, so the
        // handle answers with the request object as it was passed in.
        String handle = UUID.randomUUID().toString();
        requestByHandle.put(handle, heatmapHandleRequest);
        return new HeatmapHandleDto(handle);
    }

    @Override
    public void closeHeatmapHandle(String handle) {
        // Closing an unknown or already closed handle does nothing. Later queries with a closed
        // handle get 404 from request.
        requestByHandle.remove(handle);
    }

    /**
     * The machines of the heat map clustered by the anchor metric.
     */
    @Override
    public SimClusteredMetricDataDto getClusteredAnchorMetricData(String handleId) {
        // The handle is looked up first, so an unknown handle gives 404. The stored anchor
        // constraints go in unchanged: bounds given with them are used, and without them the
        // bounds come from the values read.
        HeatmapHandleRequestDto request = request(handleId);
        return new SimClusteredMetricDataDto(metricDataResource.queryClusterMachineMetrics(
                filter(request, request.getAnchorMetricNameAndConstraints())).getData());
    }

    @Override
    public Set<String> getKnownEntityTypes() {
        return ENTITY_TYPES;
    }

    /**
     * The machines or nodes of the heat map (those of the query's ids when any are given) clustered
     * by the query's metric.
     */
    @Override
    public SimClusteredMetricDataDto getClusteredMetricData(String handleId, String entityType,
                                                            HeatmapClusterQueryDto heatmapClusterQueryDto) {
        HeatmapHandleRequestDto request = request(handleId);
        // This check runs after the handle lookup, so an unknown handle gives 404 even when the
        // metric name is also missing.
        if (heatmapClusterQueryDto == null || heatmapClusterQueryDto.getMetricName() == null) {
            throw status(Response.Status.BAD_REQUEST, "A metric name is required");
        }
        // No bounds are passed for this metric. The clusters therefore split the range of its own
        // values read into DEFAULT_CLUSTER_COUNT parts.
        SimMetricsClusterQueryFilterDto filter = filter(request,
                new SimMetricClusterConstraintsDto(heatmapClusterQueryDto.getMetricName(), Optional.absent()));
        Map<String, SimMetricClusteredTimeSeriesDto> data;
        // The entity type chooses the clustering. Machines are clustered under their own ids, and
        // nodes under their APM node ids, each taking the value of the machine it runs on. Any
        // other type, null included, gives 400.
        if (EntityType.SIM_MACHINE.name().equals(entityType)) {
            data = metricDataResource.queryClusterMachineMetrics(filter).getData();
        } else if (EntityType.APPLICATION_COMPONENT_NODE.name().equals(entityType)) {
            data = metricDataResource.queryClusterNodeMetrics(filter).getData();
        } else {
            throw status(Response.Status.BAD_REQUEST, "Not a heat map entity type: " + entityType);
        }
        List<Long> entityIds = heatmapClusterQueryDto.getEntityIds();
        // A null or empty id list keeps every entity. Otherwise the ids go into a set, so each
        // membership test in only is a hash lookup.
        return new SimClusteredMetricDataDto(entityIds == null || entityIds.isEmpty() ? data
                : only(data, new HashSet<>(entityIds)));
    }

    /**
     * Narrows each clustered series to the given entity ids. For example, a cluster holding {3, 5,
     * 8} with ids {5, 9} becomes a cluster of {5} with the same time slice and index. A cluster
     * that keeps no id is dropped. Metric name, resolution and bounds are carried over unchanged.
     */
    private static Map<String, SimMetricClusteredTimeSeriesDto> only(Map<String, SimMetricClusteredTimeSeriesDto> data,
                                                                     Set<Long> entityIds) {
        Map<String, SimMetricClusteredTimeSeriesDto> result = new LinkedHashMap<>();
        for (Map.Entry<String, SimMetricClusteredTimeSeriesDto> entry : data.entrySet()) {
            SimMetricClusteredTimeSeriesDto series = entry.getValue();
            // A TreeMap keeps the time slices in ascending order of their keys.
            Map<Long, List<SimTimeSliceClusterDto>> clustersByTimeslice = new TreeMap<>();
            for (Map.Entry<Long, List<SimTimeSliceClusterDto>> slice : series.getTimeSliceToClusters().entrySet()) {
                List<SimTimeSliceClusterDto> clusters = new ArrayList<>();
                for (SimTimeSliceClusterDto cluster : slice.getValue()) {
                    // retainAll works on a copy, so the clusters of the data passed in are left
                    // unchanged.
                    Set<Long> ids = new HashSet<>(cluster.getEntityIds());
                    ids.retainAll(entityIds);
                    if (!ids.isEmpty()) {
                        clusters.add(new SimTimeSliceClusterDto(cluster.getTimeslice(), cluster.getClusterIndex(), ids));
                    }
                }
                // Each time slice is kept even when no cluster is left in it, so the narrowed
                // series has the same slices as the full one.
                clustersByTimeslice.put(slice.getKey(), clusters);
            }
            // Bounds and interval are kept from the full data, so cluster indexes mean the same
            // value ranges before and after narrowing.
            result.put(entry.getKey(), new SimMetricClusteredTimeSeriesDto(series.getMetricName(), series.getResolution(),
                    clustersByTimeslice, series.getMax(), series.getMin(), series.getInterval()));
        }
        return result;
    }

    private static SimMetricsClusterQueryFilterDto filter(HeatmapHandleRequestDto request,
                                                          SimMetricClusterConstraintsDto constraints) {
        // A null tier becomes absent because the clustering calls orNull on it, which would fail
        // on null. The filter carries exactly one metric, given by the constraints.
        return new SimMetricsClusterQueryFilterDto(request.getTimeRange(), request.getAppId(),
                request.getTierId() == null ? Optional.<Long>absent() : request.getTierId(),
                Collections.singletonList(constraints));
    }

    /**
     * Shared handle lookup for every query. An unknown, closed or null handle gives 404 with a
     * plain-text message.
     */
    private HeatmapHandleRequestDto request(String handleId) {
        HeatmapHandleRequestDto request = requestByHandle.get(handleId);
        if (request == null) {
            throw status(Response.Status.NOT_FOUND, "No heat map handle " + handleId);
        }
        return request;
    }

    /**
     * Returns the exception rather than throwing it. Callers write throw status(...), so the
     * compiler sees that such a line ends the method.
     */
    private static WebApplicationException status(Response.Status status, String message) {
        return new WebApplicationException(Response.status(status).entity(message).type(MediaType.TEXT_PLAIN).build());
    }
}
