/*
 * Answers network and APM metric queries for an application, tier or node by resolving the
 * caller's account and the entity's owning application through NetVizResourceSupport, then reading
 * the chosen metric paths over the time range. Flow, host and APM queries all go through
 * metrics(), and differ only in the default name list used when the caller names no metrics. The
 * batch flow query repeats the single-entity flow query once per parsed id. Link queries list the
 * entity's links and attach an empty metric map to each, and flow-group queries hand selection and
 * metric building to the support object.
 */
package com.appdynamics.netviz.ui.impl.resource.apm;

import com.appdynamics.netviz.api.dto.constants.metrics.NetVizApmMetricNames;
import com.appdynamics.netviz.api.dto.constants.metrics.NetVizMetricDisplayPaths;
import com.appdynamics.netviz.api.dto.metadata.NetworkLink;
import com.appdynamics.netviz.api.dto.metrics.NetVizMetricsContainer;
import com.appdynamics.netviz.api.dto.metrics.apm.NetVizApmEntityMetrics;
import com.appdynamics.netviz.api.dto.metrics.flowgroup.FlowGroupMetrics;
import com.appdynamics.netviz.api.dto.metrics.link.NetworkLinkMetrics;
import com.appdynamics.netviz.api.service.apm.ApmEntityMetricsResource;
import com.appdynamics.netviz.ui.impl.resource.NetVizResourceSupport;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Network metrics of an application, tier or node of the current account, read through the metric
 * query layer in the entity's application: the flows and host metrics the network agents report
 * (ADVANCED_NETWORK|Flows|... and ADVANCED_NETWORK|Host|...) and the APM metrics shown beside
 * them, all of them unless metric names are given. The controller keeps no metric per network link
 * or flow group, so those are answered with no metric values.
 */
@Singleton
public class ApmEntityMetricsResourceImpl implements ApmEntityMetricsResource {

    /**
     * Default names for getApmMetricsById when metricNames parses to nothing: a fixed list of six
     * counters, whereas the flow and host defaults are computed from a path prefix on each call.
     */
    private static final List<String> APM_METRIC_NAMES = Arrays.asList(
            NetVizApmMetricNames.APM_NUM_OF_SLOW_TRANSACTIONS_COUNTER_NAME,
            NetVizApmMetricNames.APM_NUM_OF_VERY_SLOW_TRANSACTIONS_COUNTER_NAME,
            NetVizApmMetricNames.APM_STALL_COUNT_COUNTER_NAME,
            NetVizApmMetricNames.APM_ERRORS_PER_MIN_COUNTER_NAME,
            NetVizApmMetricNames.APM_HTTP_ERROR_CODES_PER_MINUTE_COUNTER_NAME,
            NetVizApmMetricNames.APM_NUM_OF_ERROR_TRANSACTIONS_COUNTER_NAME);

    /**
     * Source of the account, application, link, flow group and metric lookups that every method
     * here goes through.
     */
    private final NetVizResourceSupport support;

    @Inject
    public ApmEntityMetricsResourceImpl(NetVizResourceSupport support) {
        this.support = support;
    }

    @Override
    public Map<Long, NetVizApmEntityMetrics> getFlowMetrics(String entityIds, String entityType, String timeRange,
                                                            boolean includeRollup, boolean includeTimeSeries,
                                                            String baselineId, String metricNames,
                                                            int maxDataPointsPerMetric) throws ServerException {
        // LinkedHashMap keeps the order in which ids appear in entityIds; a repeated id is queried
        // again and its later result replaces the earlier one under the same key.
        Map<Long, NetVizApmEntityMetrics> result = new LinkedHashMap<>();
        for (Long id : NetVizResourceSupport.parseIds(entityIds)) {
            // Every id is read with the same entityType, so one call cannot mix tiers and nodes;
            // the derived-names argument is passed as an empty string.
            result.put(id, getFlowMetricsById(id, entityType, timeRange, includeRollup, includeTimeSeries, baselineId,
                    metricNames, "", maxDataPointsPerMetric));
        }
        return result;
    }

    @Override
    public NetVizApmEntityMetrics getFlowMetricsById(Long apmEntityId, String apmEntityType, String timeRange,
                                                     boolean includeRollup, boolean includeTimeSeries,
                                                     String baselineId, String metricNames, String derivedMetricNames,
                                                     int maxDataPointsPerMetric) throws ServerException {
        // Flow queries default to every metric path under the flows prefix; names given in
        // metricNames replace that default entirely rather than adding to it.
        return metrics(apmEntityId, apmEntityType, metricNames,
                NetVizResourceSupport.metricPathsUnder(NetVizMetricDisplayPaths.FLOWS_METRIC_PREFIX), timeRange,
                includeRollup, includeTimeSeries, maxDataPointsPerMetric);
    }

    @Override
    public NetVizApmEntityMetrics getHostMetricsById(Long apmEntityId, String apmEntityType, String timeRange,
                                                     boolean includeRollup, boolean includeTimeSeries,
                                                     String baselineId, String metricNames,
                                                     int maxDataPointsPerMetric) throws ServerException {
        // Same path as the flow query, but the default set is every metric path under the host
        // prefix.
        return metrics(apmEntityId, apmEntityType, metricNames,
                NetVizResourceSupport.metricPathsUnder(NetVizMetricDisplayPaths.HOST_METRIC_PREFIX), timeRange,
                includeRollup, includeTimeSeries, maxDataPointsPerMetric);
    }

    @Override
    public Map<Long, NetworkLinkMetrics> getNetworkLinkMetricsById(Long apmEntityId, String apmEntityType,
                                                                   String timeRange, boolean includeRollup,
                                                                   boolean includeTimeSeries, String baselineId,
                                                                   String metricNames, int maxDataPointsPerMetric)
            throws ServerException {
        // An empty id filter makes linkMetrics keep every link of the entity.
        return linkMetrics(apmEntityId, apmEntityType, "");
    }

    @Override
    public Map<Long, NetworkLinkMetrics> getNetworkLinkMetricsByNetworkLinkIds(Long apmEntityId, String apmEntityType,
                                                                               String timeRange, boolean includeRollup,
                                                                               boolean includeTimeSeries,
                                                                               String baselineId, String metricNames,
                                                                               String networkLinkIds,
                                                                               int maxDataPointsPerMetric)
            throws ServerException {
        // Only links that belong to the entity and are listed in networkLinkIds come back, and
        // listed ids that name none of the entity's links are dropped; if networkLinkIds parses to
        // no ids, every link of the entity is returned, as in getNetworkLinkMetricsById.
        return linkMetrics(apmEntityId, apmEntityType, networkLinkIds);
    }

    @Override
    public NetVizApmEntityMetrics getApmMetricsById(Long apmEntityId, String apmEntityType, String timeRange,
                                                    boolean includeRollup, boolean includeTimeSeries,
                                                    String metricNames, int maxDataPointsPerMetric)
            throws ServerException {
        // APM queries default to the six counters in APM_METRIC_NAMES instead of a prefix-derived
        // path list.
        return metrics(apmEntityId, apmEntityType, metricNames, APM_METRIC_NAMES, timeRange, includeRollup,
                includeTimeSeries, maxDataPointsPerMetric);
    }

    @Override
    public List<FlowGroupMetrics> getFlowGroupMetricsById(Long apmEntityId, String apmEntityType, String timeRange,
                                                          String flowgroupids, String flowgroupType,
                                                          boolean includeRollup, boolean includeTimeSeries,
                                                          String baselineId, String metricNames,
                                                          int maxDataPointsPerMetric) throws ServerException {
        // Flow groups are first narrowed by the id list and type for this entity, then the support
        // object builds the metrics for exactly that narrowed set.
        long accountId = support.currentAccountId();
        EntityDefinition entity = new EntityDefinition(NetVizResourceSupport.parseEntityType(apmEntityType), apmEntityId);
        return support.flowGroupMetrics(accountId, support.selectFlowGroupIds(accountId, entity, flowgroupids,
                flowgroupType), entity);
    }

    /**
     * Shared path for the flow, host and APM queries, so any change here affects all three.
     * Example: metricNames parsing to an empty list with defaultNames = APM_METRIC_NAMES reads
     * those six counters; metricNames naming two metrics reads only those two.
     */
    private NetVizApmEntityMetrics metrics(Long apmEntityId, String apmEntityType, String metricNames,
                                           List<String> defaultNames, String timeRange, boolean includeRollup,
                                           boolean includeTimeSeries, int maxDataPoints) {
        long accountId = support.currentAccountId();
        EntityType type = NetVizResourceSupport.parseEntityType(apmEntityType);
        // Metric reads are scoped to an application, so the owning application must be looked up
        // even when the entity is a tier or a node.
        long applicationId = support.applicationOf(accountId, type, apmEntityId);
        List<String> names = NetVizResourceSupport.parseNames(metricNames);
        return new NetVizApmEntityMetrics(new EntityDefinition(type, apmEntityId), support.readMetrics(applicationId,
                type, apmEntityId, names.isEmpty() ? defaultNames : names, timeRange, includeRollup, includeTimeSeries,
                maxDataPoints));
    }

    /**
     * Lists the entity's links in the order linksOf returns them and keeps those that pass the
     * filter, each paired with a fresh empty metric map keyed by link id. An id listed twice in
     * the filter still gives one entry.
     */
    private Map<Long, NetworkLinkMetrics> linkMetrics(Long apmEntityId, String apmEntityType, String networkLinkIds) {
        long accountId = support.currentAccountId();
        List<Long> wanted = NetVizResourceSupport.parseIds(networkLinkIds);
        Map<Long, NetworkLinkMetrics> result = new LinkedHashMap<>();
        for (NetworkLink link : support.linksOf(accountId, NetVizResourceSupport.parseEntityType(apmEntityType), apmEntityId)) {
            // An empty filter means all links; contains on a List is a linear scan, so cost grows
            // with the number of links times the number of ids.
            if (wanted.isEmpty() || wanted.contains(link.getId())) {
                result.put(link.getId(), new NetworkLinkMetrics(link.getId(), new HashMap<String, NetVizMetricsContainer>()));
            }
        }
        return result;
    }
}
