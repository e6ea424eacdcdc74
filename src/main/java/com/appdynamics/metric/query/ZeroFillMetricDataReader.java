/*
 * Wraps another `MetricDataReader` and fills gaps in the data it returns, using each metric's
 * availability metric as the reference timeline. `read` loads metric metadata, adds each metric's
 * availability metric ID to the query and delegates the read. It then rebuilds each requested
 * metric so its time slices line up with the availability metric's slices. Slices where the
 * availability metric has a value but the requested metric has none get zero values. Availability
 * IDs added only for alignment are not returned unless they were requested themselves.
 */
package com.appdynamics.metric.query;

import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metric.query.spi.MetricDataReader;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.apm.IMetricMetadataService;
import com.google.common.collect.ImmutableList;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.time.Duration;
import java.time.Instant;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class ZeroFillMetricDataReader implements MetricDataReader {
    /**
     * Resolved from the Guice injector at construction; it supplies the metric metadata and the
     * availability-metric mapping that `read` needs.
     */
    private final IMetricMetadataService metricMetadataService = GuiceEJBInjectorHolder.getInjector().getInstance(IMetricMetadataService.class);
    private final MetricDataReader reader;


    public ZeroFillMetricDataReader(MetricDataReader reader) {
        this.reader = reader;
    }

    @Override
    public Map<Long, Collection<MetricDataV2>> read(EntityType entityType, Map<Long, Set<Long>> metricIdsByEntityId, TimeRangeSpecifier timeRangeSpecifier, int granularityMins, boolean rollupDataPoints, Duration timeout) throws ServerException {
        Map<Long, MetricProto.Metric> metricEntities;
        metricEntities = metricMetadataService.getMetricEntities(metricIdsByEntityId.values());
        // The result maps a metric ID to its availability metric ID. Metrics without one are
        // absent, and the code later treats an absent entry as "nothing to fill".
        Map<Long, Long> availabilityMetricIdByMetricId = metricMetadataService.getAvailabilityMetricIdsForMetrics(metricEntities.values());

        Map<Long, Set<Long>> combinedMetricIdsByEntityId = getCombinedMetricIdsByEntityIdMap(metricIdsByEntityId, availabilityMetricIdByMetricId);
        Map<Long, Collection<MetricDataV2>> readResults = reader.read(entityType, combinedMetricIdsByEntityId, timeRangeSpecifier, granularityMins, rollupDataPoints, timeout);
        return fillZeros(entityType, metricIdsByEntityId, rollupDataPoints, metricEntities, availabilityMetricIdByMetricId, readResults);
    }

    /**
     * Copies each entity's metric IDs in order and appends their availability IDs; shared IDs
     * collapse. Example: entity 5 with {10, 11}, where 10→99 and 11→99, becomes {10, 11, 99}.
     */
    private Map<Long, Set<Long>> getCombinedMetricIdsByEntityIdMap(Map<Long, Set<Long>> metricIdsByEntityId, Map<Long, Long> availabilityMetricIdByMetricId) {
        Map<Long, Set<Long>> combinedMetricIdsByEntityId = new LinkedHashMap<>();
        for (Map.Entry<Long, Set<Long>> entry : metricIdsByEntityId.entrySet()) {
            Long entityId = entry.getKey();
            Set<Long> metricIds = entry.getValue();
            Set<Long> combinedMetricIds = new LinkedHashSet<>(metricIds);
            for (Long metricId : metricIds) {
                Long availabilityMetricId = availabilityMetricIdByMetricId.get(metricId);
                if (availabilityMetricId != null) {
                    combinedMetricIds.add(availabilityMetricId);
                }
            }
            combinedMetricIdsByEntityId.put(entityId, combinedMetricIds);
        }
        return combinedMetricIdsByEntityId;
    }

    /**
     * Walks only the originally requested entities and metrics. An entity with no read results is
     * omitted entirely. A metric with no metadata is skipped. A metric whose filled data is null
     * is dropped.
     */
    private Map<Long, Collection<MetricDataV2>> fillZeros(EntityType entityType, Map<Long, Set<Long>> metricIdsByEntityId, boolean rollupDataPoints, Map<Long, MetricProto.Metric> metricEntities, Map<Long, Long> availabilityMetricIdByMetricId, Map<Long, Collection<MetricDataV2>> readResults) {
        Map<Long, Map<Long, MetricDataV2>> readResultMap = getReadResultMap(readResults);
        Map<Long, Collection<MetricDataV2>> zeroFilledResults = new LinkedHashMap<>();
        for (Map.Entry<Long, Set<Long>> entry : metricIdsByEntityId.entrySet()) {
            Long entityId = entry.getKey();
            Map<Long, MetricDataV2> readResultMetricDataMap = readResultMap.get(entityId);
            if (readResultMetricDataMap != null) {
                Set<Long> metricIds = entry.getValue();
                for (Long metricId : metricIds) {
                    MetricProto.Metric metric = metricEntities.get(metricId);
                    if (metric != null) {
                        MetricDataV2 readMetricData = readResultMetricDataMap.get(metricId);
                        Long availabilityMetricId = availabilityMetricIdByMetricId.get(metricId);

                        MetricDataV2 availabilityMetricData = availabilityMetricId != null ? readResultMetricDataMap.get(availabilityMetricId) : null;
                        MetricDataV2 zeroFilledMetricData = zeroFillMetricData(entityType, metric, rollupDataPoints, readMetricData, availabilityMetricData);
                        if (zeroFilledMetricData != null) {
                            zeroFilledResults.computeIfAbsent(entityId, K -> new LinkedHashSet<>()).add(zeroFilledMetricData);
                        }
                    }
                }
            }
        }
        return zeroFilledResults;
    }

    /**
     * Indexes the delegate's output by entity ID and then metric ID, so fill-in can look up a
     * metric and its availability metric directly. If one entity holds two entries with the same
     * metric ID, the later one wins.
     */
    private Map<Long, Map<Long, MetricDataV2>> getReadResultMap(Map<Long, Collection<MetricDataV2>> readResults) {
        Map<Long, Map<Long, MetricDataV2>> readResultMap = new LinkedHashMap<>();
        for (Map.Entry<Long, Collection<MetricDataV2>> readResultEntry : readResults.entrySet()) {
            Long entityId = readResultEntry.getKey();
            for (MetricDataV2 metricData : readResultEntry.getValue()) {
                Long metricId = metricData.getMetricId();
                readResultMap.computeIfAbsent(entityId, K -> new LinkedHashMap<>()).put(metricId, metricData);
            }
        }
        return readResultMap;
    }

    /**
     * Returns the read data unchanged, possibly null, for virtual metrics, for
     * `NO_ZEROFILL_COUNTER` metrics and when availability data is missing or empty. Otherwise it
     * builds new slices. The rollup path uses only the first slice of each series; the other path
     * aligns slices on availability start times. The result takes the metric's ID and name from
     * metadata and its granularity from the availability data.
     */
    private MetricDataV2 zeroFillMetricData(EntityType entityType, MetricProto.Metric metric, boolean rollupDataPoints, MetricDataV2 readMetricData, MetricDataV2 availabilityMetricData) {
        MetricHoleHandlingType holeHandlingType = MetricHoleHandlingType.valueOf(metric.getHoleHandlingType());
        if (metric.getIsVirtual() || MetricHoleHandlingType.NO_ZEROFILL_COUNTER == holeHandlingType || availabilityMetricData == null || availabilityMetricData.isEmpty()) {
            return readMetricData;
        } else {
            ImmutableList.Builder<MetricDataTimesliceV2> zeroFilledSlicesBuilder;
            if (rollupDataPoints) {
                List<MetricDataTimesliceV2> readSlices = readMetricData != null ? readMetricData.getDataTimeslices() : null;
                MetricDataTimesliceV2 readSlice = readSlices != null && ! readSlices.isEmpty() ? readSlices.get(0) : null;
                List<MetricDataTimesliceV2> availabilitySlices = availabilityMetricData.getDataTimeslices();
                MetricDataTimesliceV2 availabilitySlice = availabilitySlices != null && ! availabilitySlices.isEmpty() ? availabilitySlices.get(0) : null;

                zeroFilledSlicesBuilder = ImmutableList.builderWithExpectedSize(1);
                if (availabilitySlice != null) {
                    Instant startTime;
                    // `RATE_COUNTER` slices take the availability start time. Others keep the read
                    // slice's start time, or epoch 0 when there is no read slice.
                    if (MetricHoleHandlingType.RATE_COUNTER == holeHandlingType) {
                        startTime = availabilitySlice.getStartTime();
                    } else {
                        startTime = Optional.ofNullable(readSlice).map(MetricDataTimesliceV2::getStartTime).orElseGet(() -> Instant.ofEpochMilli(0));
                    }
                    zeroFilledSlicesBuilder.add(zeroFillSlice(startTime, entityType, metric, readSlice, availabilitySlice));
                } else if (readSlice != null) {
                    zeroFilledSlicesBuilder.add(readSlice);
                }
            } else {
                // Read slices are indexed by start time; a duplicate start time keeps the last
                // one. Removing each match below means a read slice is used at most once, and a
                // read slice whose start time matches no availability slice is dropped.
                Map<Instant, MetricDataTimesliceV2> readSliceMap = new LinkedHashMap<>();
                if (readMetricData != null) {
                    List<MetricDataTimesliceV2> readSlices = readMetricData.getDataTimeslices();
                    for (MetricDataTimesliceV2 readSlice : readSlices) {
                        if (readSlice != null) {
                            readSliceMap.put(readSlice.getStartTime(), readSlice);
                        }
                    }
                }
                List<MetricDataTimesliceV2> availabilitySlices = availabilityMetricData.getDataTimeslices();
                // The output has exactly one slice per non-null availability slice, in
                // availability order.
                zeroFilledSlicesBuilder = ImmutableList.builderWithExpectedSize(availabilitySlices.size());
                for(MetricDataTimesliceV2 availabilitySlice : availabilitySlices) {
                    if (availabilitySlice != null) {
                        Instant startTime = availabilitySlice.getStartTime();
                        MetricDataTimesliceV2 readSlice = readSliceMap.remove(startTime);
                        zeroFilledSlicesBuilder.add(zeroFillSlice(startTime, entityType, metric, readSlice, availabilitySlice));
                    }
                }
            }
            return MetricDataV2.createMetricData(metric.getId(), availabilityMetricData.getGranularity(), metric.getName(), zeroFilledSlicesBuilder.build());
        }
    }

    /**
     * With no availability value, the slice is returned as read, or as an empty slice at
     * `startTime`. Otherwise occurrences come from availability, and sum, count, max, min and
     * current come from the read value, or are all zero when it is missing.
     */
    private MetricDataTimesliceV2 zeroFillSlice(Instant startTime, EntityType entityType, MetricProto.Metric metric, MetricDataTimesliceV2 readSlice, MetricDataTimesliceV2 availabilitySlice) {
        MetricValueV2 availabilityValue = availabilitySlice.getMetricValue();
        if (availabilityValue == null) {
            return readSlice != null ? readSlice : new MetricDataTimesliceV2(startTime, null);
        } else {
            MetricValueV2.Builder valueBuilder = new MetricValueV2.Builder();
            valueBuilder.setOccurrences(availabilityValue.getOccurrences());
            MetricValueV2 readValue = readSlice != null ? readSlice.getMetricValue() : null;
            MetricHoleHandlingType metricHoleHandlingType = MetricHoleHandlingType.valueOf(metric.getHoleHandlingType());
            if (readValue != null) {
                valueBuilder.setSum(readValue.getSum()).setCount(readValue.getCount()).setMax(readValue.getMax());
                // For `RATE_COUNTER`, min is forced to 0 when the read value has fewer count,
                // occurrences or group count than availability. Group count is not compared for
                // `APPLICATION_COMPONENT_NODE`. Example: read count 3 against availability count 5
                // gives min 0.
                if (MetricHoleHandlingType.RATE_COUNTER != metricHoleHandlingType || readValue.getCount() >= availabilityValue.getCount() && (EntityType.APPLICATION_COMPONENT_NODE == entityType || readValue.getGroupCount() >= availabilityValue.getGroupCount()) && readValue.getOccurrences() >= availabilityValue.getOccurrences()) {
                    valueBuilder.setMin(readValue.getMin());
                } else {
                    valueBuilder.setMin(0);
                }
                // `readSlice` is non-null here because `readValue` is. In the rollup path a
                // `RATE_COUNTER` slice can start before the availability slice it is paired with,
                // and then current is reported as 0.
                if (readSlice.getStartTime().isBefore(availabilitySlice.getStartTime()) && MetricHoleHandlingType.RATE_COUNTER == metricHoleHandlingType) {
                    valueBuilder.setCurrent(0);
                } else {
                    valueBuilder.setCurrent(readValue.getCurrent());
                }
            } else {
                valueBuilder.setSum(0).setCount(0).setMax(0).setMin(0).setCurrent(0);
            }
            // For `RATE_COUNTER` the count always comes from availability, even when a read value
            // was present.
            if (MetricHoleHandlingType.RATE_COUNTER == metricHoleHandlingType) {
                valueBuilder.setCount(availabilityValue.getCount());
            }
            MetricTimeRollupType metricTimeRollupType = MetricTimeRollupType.valueOf(metric.getTimeRollupType());
            // Individual entities use individual rollup. Cluster entities first copy the
            // availability group count, then apply cluster rollup using the metric's rollup types.
            if (MetricValueV2.Builder.isIndividualMetric(entityType)) {
                valueBuilder.rollupIndividual(metricTimeRollupType);
            } else {
                MetricClusterRollupType metricClusterRollupType = MetricClusterRollupType.valueOf(metric.getClusterRollupType());
                valueBuilder.setGroupCount(availabilityValue.getGroupCount())
                        .rollupCluster(metricTimeRollupType, metricClusterRollupType);
            }
            return new MetricDataTimesliceV2(startTime, valueBuilder.build());
        }
    }
}
