/*
 * Builds one dashboard graph record per metric node by batching metric reads. For each node it
 * asks the performance service which detail metrics, and optionally which baseline metrics, apply,
 * keeping the nodes in list order. All detail metric ids are concatenated into a single query for
 * the entity. The returned series are sliced back per node by each node's metric count and routed
 * into graph fields by short metric name. When baselines are requested and any exist, the same
 * concatenate, query and slice path runs for baseline ids, and the results are attached to the
 * records by list position.
 */
package com.fenvetra.ee.controller.beans;

import com.appdynamics.apm.metric.MetricQueryServiceAdapter;
import com.appdynamics.baselines.reader.api.MetricBaselineDataReaderService;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metric.query.MetricDataConversionUtil;
import com.appdynamics.metric.query.MetricDataV2;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.appdynamics.platform.apm.IApplicationPerformanceService;
import com.appdynamics.platform.apm.IApplicationPerformanceService.PerformanceMetrics;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.DashboardGraphData;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.BTMetricExtendedType;
import com.fenvetra.ee.controller.entity.BTMetricType;
import com.fenvetra.ee.controller.entity.CaptureRequestMetricType;
import com.fenvetra.ee.controller.entity.MetricEntity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.ArrayUtils;

@VisibleForTesting
public class DashboardGraphDataRetriever {

    public static final int MAX_DATA_POINTS = 1440;

    private final MetricQueryServiceAdapter metricQueryServiceAdapter;
    private final IMetadataCache metadataCache;
    private final IApplicationPerformanceService applicationPerformanceService;
    private final MetricBaselineDataReaderService metricBaselineDataReaderService;
    private final IConfigurationManager configurationManager;


    /**
     * Guice injects every collaborator, and the class keeps no per-call state in fields, so each
     * call works only on its arguments and local variables.
     */
    @Inject
    DashboardGraphDataRetriever(MetricQueryServiceAdapter metricQueryServiceAdapter,
                                IMetadataCache metadataCache,
                                IApplicationPerformanceService applicationPerformanceService,
                                MetricBaselineDataReaderService metricBaselineDataReaderService,
                                IConfigurationManager configurationManager) {
        this.metricQueryServiceAdapter = metricQueryServiceAdapter;
        this.metadataCache = metadataCache;
        this.applicationPerformanceService = applicationPerformanceService;
        this.metricBaselineDataReaderService = metricBaselineDataReaderService;
        this.configurationManager = configurationManager;
    }

    /**
     * @param baselineId           if baselineId is -1, just use the default
     */
    public DashboardGraphData[] getDashboardGraphData(List<MetricNode> metricNodes,
                                                      long applicationId,
                                                      EntityDefinition entity,
                                                      TimeRangeSpecifier timeRangeSpecifier,
                                                      long baselineId,
                                                      int maxDataPoints,
                                                      boolean returnBaselineData,
                                                      AccountProto.Account account) throws ServerException {
        // Forwards to the overload below, which takes the same values with returnBaselineData
        // placed before maxDataPoints.
        return getDashboardGraphData(metricNodes, applicationId, entity, timeRangeSpecifier, baselineId, returnBaselineData, maxDataPoints, account);
    }


    /**
     * The returned array has one record per entry of metricNodes, in the same order, because the
     * detail records are built by walking that list. A baselineId of -1 is replaced by the
     * application's default baseline only when baseline data is actually fetched.
     */
    public DashboardGraphData[] getDashboardGraphData(List<MetricNode> metricNodes,
                                                      long applicationId,
                                                      EntityDefinition entity,
                                                      TimeRangeSpecifier timeRangeSpecifier,
                                                      long baselineId,
                                                      boolean returnBaselineData,
                                                      int maxDataPoints,
                                                      AccountProto.Account account) throws ServerException {

        // Nodes keep their list order in this map, and that order drives both the id concatenation
        // and the slicing of results back per node. Nodes that are equal share one entry, so their
        // metrics are requested once.
        LinkedHashMap<MetricNode, PerformanceMetrics> performanceMetricsByMetricNode =
                getPerformanceMetrics(metricNodes, returnBaselineData);

        // Ids are laid out node by node. If node A has three detail metrics and node B has two,
        // the array is [a1, a2, a3, b1, b2], and the single query below covers all five.
        long[] allDetailMetricIds = concatenateAllDetailMetricIds(performanceMetricsByMetricNode);
        // The query returns series for the one entity. The slicing below assumes they line up
        // one-to-one, and in order, with allDetailMetricIds.
        MetricData[] allDetailMetricData = getAllDetailMetricData(entity,
                                                                    timeRangeSpecifier,
                                                                    maxDataPoints,
                                                                    allDetailMetricIds);
        // Continuing the example, A receives the series at positions 0 to 2 and B those at
        // positions 3 to 4.
        Map<MetricNode, MetricData[]> detailMetricDataByMetricNode =
                unpackDetailMetricDataByMetricNode(allDetailMetricData, performanceMetricsByMetricNode);

        List<DashboardGraphData> allGraphData =
                getDashboardGraphDataDetails(metricNodes, performanceMetricsByMetricNode, detailMetricDataByMetricNode);

        if (returnBaselineData) {
            long[] allBaselineMetricIds = concatenateAllBaselineMetricIds(performanceMetricsByMetricNode);

            // When no node has baseline metrics, no baseline query runs and no baseline series are
            // set on the records.
            if (allBaselineMetricIds.length > 0) {
                // -1 means the default baseline; the cached default for applicationId is looked up
                // only on this path.
                if (baselineId == -1) {
                    baselineId = metadataCache.getDefaultBaselineId(applicationId);
                }

                // Baseline data is requested at the granularity of the first returned detail
                // series, or at one minute when there was none. Only the granularity-aware read
                // path below uses it.
                Duration granularity = getMetricDataGranularityMinutes(allDetailMetricData);
                MetricData[] allBaselineMetricData = getMetricBaselineData(entity,
                                                                            timeRangeSpecifier,
                                                                            allBaselineMetricIds,
                                                                            baselineId,
                                                                            account,
                                                                            granularity);
				// Baseline series are sliced per node by the same ordering rule as the detail
				// series, using each node's baseline metric count.
				Map<MetricNode, MetricData[]> baselineMetricDataByMetricNode =
                        unpackBaselineMetricDataByMetricNode(allBaselineMetricData, performanceMetricsByMetricNode);
                setBaselineMetricData(metricNodes, performanceMetricsByMetricNode, baselineMetricDataByMetricNode, allGraphData);
			}
		}

		return allGraphData.toArray(new DashboardGraphData[allGraphData.size()]);
    }

    /**
     * Only the first series is read, so the others are taken to share its granularity. For
     * example, a first series at 10 minutes yields a 10-minute Duration. A null or empty array
     * yields one minute.
     */
    Duration getMetricDataGranularityMinutes(MetricData[] metricData){
        if (!ArrayUtils.isEmpty(metricData)){
            MetricData data = metricData[0];
            long granularityMinutes =  data.getGranularityMinutes();
            return Duration.ofMinutes(granularityMinutes);
        }

        return Duration.ofMinutes(1);
    }

    /**
     * Pairs nodes with records by list index, and looks up the baseline metrics and their data by
     * node. Each node must be present in both maps, which holds because both maps were built from
     * the same list.
     */
    private void setBaselineMetricData(List<MetricNode> metricNodes, Map<MetricNode, PerformanceMetrics> performanceMetricsByMetricNode, Map<MetricNode, MetricData[]> baselineMetricDataByMetricNode, List<DashboardGraphData> allGraphData) {
        for (int metricNodeIndex = 0; metricNodeIndex < metricNodes.size(); ++metricNodeIndex) {
            MetricNode metricNode = metricNodes.get(metricNodeIndex);
            setBaselineMetricData(performanceMetricsByMetricNode.get(metricNode).baselineMetrics,
                    baselineMetricDataByMetricNode.get(metricNode),
                    allGraphData.get(metricNodeIndex));
        }
    }

    /**
     * Walks the returned series, not the metric list, and reads the metric at the same index to
     * get its short name. A baseline series at index i belongs to baselineMetrics.get(i).
     */
    private void setBaselineMetricData(List<MetricProto.Metric> baselineMetrics,
                                       MetricData[] baselineMetricDatas,
                                       DashboardGraphData graphData) {
        for (int baselineMetricIndex = 0; baselineMetricIndex < baselineMetricDatas.length; baselineMetricIndex++) {
            String shortName = MetricEntity.getShortName(baselineMetrics.get(baselineMetricIndex).getName());
            MetricData baselineMetricData = baselineMetricDatas[baselineMetricIndex];
            setBaselineMetric(shortName, baselineMetricData, graphData);
        }
    }

    /**
     * Only the average response time and calls per minute baselines are attached; a baseline under
     * any other short name is dropped.
     */
    private void setBaselineMetric(String shortName, MetricData baselineMetricData, DashboardGraphData graphData) {
        if (shortName.equals(BTMetricType.AVERAGE_RESPONSE_TIME.getMetricName())) {
            graphData.setAverageResponseTimeBaselineData(baselineMetricData);
        } else if (shortName.equals(BTMetricType.CALLS_PER_MINUTE.getMetricName())) {
            graphData.setCallsPerMinuteBaselineData(baselineMetricData);
        }
    }

    /**
     * Chooses between two reader calls on a configuration flag checked at each call. When
     * granularity-aware metric queries are enabled, the ids go in as a boxed list together with
     * the granularity, and the MetricDataV2 results are converted to a MetricData array. Otherwise
     * the array-based call runs and no granularity is passed.
     */
    @VisibleForTesting
    MetricData[] getMetricBaselineData(EntityDefinition entity,
                                       TimeRangeSpecifier timeRangeSpecifier,
                                       long[] allBaselineMetricIds,
                                       long baselineId,
                                       AccountProto.Account account,
                                       Duration granularity) throws ServerException {
        if(configurationManager.isMetricQueryServiceEnabledWithGranularity()) {
            List<Long> baseLineMetricIdList = Arrays.stream(allBaselineMetricIds).boxed().collect(Collectors.toList());
            // Passes a new EntityDefinition holding only the entity type and id, rather than the
            // caller's object.
            List<MetricDataV2> metricBaselineData = metricBaselineDataReaderService.getMetricBaselineData(baseLineMetricIdList, baselineId, new EntityDefinition(entity.getEntityType(), entity.getEntityId()), timeRangeSpecifier, account, granularity);
            return MetricDataConversionUtil.toMetricDataArray(metricBaselineData);
        }
        return metricBaselineDataReaderService.getMetricBaselineData(allBaselineMetricIds, baselineId, new EntityDefinition(entity.getEntityType(), entity.getEntityId()), timeRangeSpecifier, account);
    }

    private List<DashboardGraphData> getDashboardGraphDataDetails(List<MetricNode> metricNodes, Map<MetricNode, PerformanceMetrics> performanceMetricsByMetricNode, Map<MetricNode, MetricData[]> detailMetricDataByMetricNode) {
        List<DashboardGraphData> allGraphData = new ArrayList<>();
        for (MetricNode metricNode : metricNodes) {
            allGraphData.add(getDashboardGraphDataDetails(
                    performanceMetricsByMetricNode,
                    detailMetricDataByMetricNode,
                    metricNode));
        }
        return allGraphData;
    }

    /**
     * Starts from DashboardGraphData.getEmptyData() and fills only the fields whose short metric
     * names match. A node with no detail metrics is marked as having no data, and no series is set
     * on it here.
     */
    private DashboardGraphData getDashboardGraphDataDetails(Map<MetricNode, PerformanceMetrics> performanceMetricsByMetricNode, Map<MetricNode, MetricData[]> detailMetricDataByMetricNode, MetricNode metricNode) {
        DashboardGraphData graphData = DashboardGraphData.getEmptyData();

        List<MetricProto.Metric> detailMetrics = performanceMetricsByMetricNode.get(metricNode).detailMetrics;
        if (detailMetrics.isEmpty()) {
            graphData.setDataAvailable(false);
        } else {
            MetricData[] detailMetricData = detailMetricDataByMetricNode.get(metricNode);
            // Loops over the node's slice and takes the metric at the same index for its name, so
            // slice entry i must be the series for detailMetrics.get(i).
            for (int i = 0; i < detailMetricData.length; i++) {
                String shortName = MetricEntity.getShortName(detailMetrics.get(i).getName());
                setDetailsMetricData(detailMetricData[i], graphData, shortName);
            }
        }
        return graphData;
    }

    /**
     * Queries one entity with all detail ids at once, passing maxDataPoints through. It then takes
     * that entity's entry from the result map, which is keyed by entity id.
     */
    private MetricData[] getAllDetailMetricData(EntityDefinition entity, TimeRangeSpecifier timeRangeSpecifier, int maxDataPoints, long[] allDetailMetricIds) throws ServerException {
        return metricQueryServiceAdapter
                .getMetricDataInternal(entity.getEntityType(),
                                       new long[]{entity.getEntityId()},
                                       allDetailMetricIds,
                        timeRangeSpecifier,
                        false,
                        true,
                        maxDataPoints)
                .get(entity.getEntityId());
    }

    /**
     * Asks the performance service once per node, in list order. returnBaselineData is forwarded,
     * and each node's baselineMetrics list is what the baseline path later concatenates.
     */
    private LinkedHashMap<MetricNode, PerformanceMetrics> getPerformanceMetrics(List<MetricNode> metricNodes, boolean returnBaselineData) {
        LinkedHashMap<MetricNode, PerformanceMetrics> performanceMetricsByMetricNode = new LinkedHashMap<>();
        for (MetricNode metricNode : metricNodes) {
            performanceMetricsByMetricNode.put(metricNode,
                    applicationPerformanceService.getPerformanceMetrics(metricNode, returnBaselineData));
        }
        return performanceMetricsByMetricNode;
    }

    /**
     * Cuts the flat result back into per-node arrays by consuming detailMetrics.size() entries for
     * each node, in map order. A node with zero detail metrics gets an empty array.
     */
    private Map<MetricNode, MetricData[]> unpackDetailMetricDataByMetricNode(MetricData[] allMetricData, LinkedHashMap<MetricNode, PerformanceMetrics> performanceMetricsByMetricNode) {
        LinkedHashMap<MetricNode, MetricData[]> metricDataByMetricNode = new LinkedHashMap<>();
        int allMetricDataIndex = 0;
        for (Map.Entry<MetricNode, PerformanceMetrics> entry : performanceMetricsByMetricNode.entrySet()) {
            PerformanceMetrics performanceMetrics = entry.getValue();
            int metricCount = performanceMetrics.detailMetrics.size();
            // If the returned array is shorter than the ids requested, copyOfRange pads any slice
            // that runs past its end with nulls.
            MetricData[] metricData = Arrays.copyOfRange(allMetricData, allMetricDataIndex, allMetricDataIndex + metricCount);
            metricDataByMetricNode.put(entry.getKey(), metricData);
            allMetricDataIndex += metricCount;
        }
        return metricDataByMetricNode;
    }

    /**
     * Same slicing as the detail case but counted by baselineMetrics.size(), so the baseline
     * result must follow the order produced by concatenateAllBaselineMetricIds.
     */
    private Map<MetricNode, MetricData[]> unpackBaselineMetricDataByMetricNode(MetricData[] allMetricData, LinkedHashMap<MetricNode, PerformanceMetrics> performanceMetricsByMetricNode) {
        LinkedHashMap<MetricNode, MetricData[]> metricDataByMetricNode = new LinkedHashMap<>();
        int allMetricDataIndex = 0;
        for (Map.Entry<MetricNode, PerformanceMetrics> entry : performanceMetricsByMetricNode.entrySet()) {
            PerformanceMetrics performanceMetrics = entry.getValue();
            int metricCount = performanceMetrics.baselineMetrics.size();
            MetricData[] metricData = Arrays.copyOfRange(allMetricData, allMetricDataIndex, allMetricDataIndex + metricCount);
            metricDataByMetricNode.put(entry.getKey(), metricData);
            allMetricDataIndex += metricCount;
        }
        return metricDataByMetricNode;
    }

    /**
     * Collects each node's detail metric list in map order and flattens them, which fixes the id
     * order the detail unpack step expects.
     */
    private long[] concatenateAllDetailMetricIds(LinkedHashMap<MetricNode, PerformanceMetrics> performanceMetricsByMetricNode) {
        List<List<MetricProto.Metric>> allMetrics = new ArrayList<>();
        for (PerformanceMetrics performanceMetrics : performanceMetricsByMetricNode.values()) {
            allMetrics.add(performanceMetrics.detailMetrics);
        }
        return toFlattenedProtoIds(allMetrics);
    }

    /**
     * Mirrors the detail concatenation for baseline metrics; its order must match
     * unpackBaselineMetricDataByMetricNode.
     */
    private long[] concatenateAllBaselineMetricIds(LinkedHashMap<MetricNode, PerformanceMetrics> performanceMetricsByMetricNode) {
        List<List<MetricProto.Metric>> allMetrics = new ArrayList<>();
        for (PerformanceMetrics performanceMetrics : performanceMetricsByMetricNode.values()) {
            allMetrics.add(performanceMetrics.baselineMetrics);
        }
        return toFlattenedProtoIds(allMetrics);
    }

    /**
     * Starts from an empty array and appends each list's ids with ArrayUtils.addAll. No lists, or
     * only empty lists, yield a zero-length array, which the baseline length check tests.
     */
    private long[] toFlattenedProtoIds(Iterable<List<MetricProto.Metric>> metricsList) {
        long[] protoIds = new long[0];
        for (List<MetricProto.Metric> metrics : metricsList) {
            protoIds = ArrayUtils.addAll(protoIds, AEntity.getProtoIds(metrics));
        }
        return protoIds;
    }

    /**
     * Routes a detail series to the graph field matching its short name, across seven known names.
     * A series with an unmatched name is ignored, and that field keeps its value from the empty
     * record.
     */
    private void setDetailsMetricData(MetricData metricData, DashboardGraphData details, String metricName) {
        if (metricName.equals(BTMetricType.AVERAGE_RESPONSE_TIME.getMetricName())) {
            details.setAverageResponseTimeData(metricData);
        } else if (metricName.equals(BTMetricType.CALLS_PER_MINUTE.getMetricName())) {
            details.setCallsPerMinuteData(metricData);
        } else if (metricName.equals(BTMetricType.ERRORS_PER_MINUTE.getMetricName())) {
            details.setErrorsPerMinuteData(metricData);
        } else if (metricName.equals(CaptureRequestMetricType.NUMBER_OF_SLOW.getMetricName())) {
            details.setNumOfSlowCallsData(metricData);
        } else if (metricName.equals(CaptureRequestMetricType.NUMBER_OF_VERY_SLOW.getMetricName())) {
            details.setNumOfVerySlowCallsData(metricData);
        } else if (metricName.equals(CaptureRequestMetricType.STALL_COUNT.getMetricName())) {
            details.setNumOfStallsData(metricData);
        } else if (metricName.equals(BTMetricExtendedType.AVERAGE_END_TO_END_LATENCY.getMetricName())) {
            details.setEndToEndLatencyData(metricData);
        }
    }

}
