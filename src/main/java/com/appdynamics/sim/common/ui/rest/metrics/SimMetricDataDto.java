/*
 * Stores metric time series in a two-level map: first by aggregation-point count, then by entity
 * id, each reaching an entity record whose metric map is keyed by metric name. Writers call
 * putTimeSeries, which creates missing levels on the way down and returns this for chaining.
 * Readers look up one series by the three keys, or flatten every series through two nested Guava
 * functions. Aggregation point 0 marks the unaggregated layer, which can be read or dropped as a
 * whole.
 */
package com.appdynamics.sim.common.ui.rest.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;

import java.util.HashMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NonNull;

@UiCodeGen
@TSCodeGen(exclude = true)
@Data
@AllArgsConstructor
public class SimMetricDataDto {

    /**
     * Jackson serializes this field directly while Lombok makes its getter private, so outside
     * code reaches the map through the methods below.
     */
    @JsonProperty
    @NonNull
    @Getter(AccessLevel.PRIVATE)
    private final Map<Integer, Map<Long, SimEntityMetricDataDto>> data;

    /**
     * Key used by the overloads that take no aggregation count.
     */
    public static final Integer UNAGGREGATED = 0;
    /**
     * These stateless function instances are shared by all calls: the outer one flattens a whole
     * layer and hands each entity to the inner one.
     */
    private static final MapToValuesFunction METRIC_NAME_FUNCTION = new MapToValuesFunction();
    private static final NestedMapToValuesFunction MXN_ID_FUNCTION = new NestedMapToValuesFunction();

    public SimMetricDataDto() {
        this.data = new HashMap<>();
    }

    /**
     * transformAndConcat is lazy and reads the live maps, so puts or removals made before
     * iteration show up in the result.
     */
    public FluentIterable<SimMetricTimeSeriesDto> allTimeSeries() {
        return FluentIterable.from(data.values()).transformAndConcat(MXN_ID_FUNCTION);
    }

    /**
     * Looks in the unaggregated layer, e.g. getTimeSeries(7L, "cpu") behaves as getTimeSeries(0,
     * 7L, "cpu").
     */
    public Optional<SimMetricTimeSeriesDto> getTimeSeries(@NonNull final Long machineId,
                                                          @NonNull final String metricName) {
        return getTimeSeries(UNAGGREGATED, machineId, metricName);
    }

    public Optional<SimMetricTimeSeriesDto> getTimeSeries(@NonNull final Integer aggregationPoints,
                                                          @NonNull final Long machineId,
                                                          @NonNull final String metricName) {
        // Each missing level yields absent instead of null, so callers handle one empty case.
        Map<Long, SimEntityMetricDataDto> aggregatedData = data.get(aggregationPoints);
        if (aggregatedData == null) {
            return Optional.absent();
        }
        SimEntityMetricDataDto machineData = aggregatedData.get(machineId);
        if (machineData == null) {
            return Optional.absent();
        }
        return Optional.fromNullable(machineData.getMetricData().get(metricName));
    }

    /**
     * The first id is the entity key; the reporting entity id is stored only when this call
     * creates that entity's record.
     */
    public SimMetricDataDto putTimeSeries(@NonNull final Long id,
                                          @NonNull final Long reportingEntityId,
                                          @NonNull final String metricName,
                                          @NonNull final SimMetricTimeSeriesDto timeSeries) {
        return putTimeSeries(UNAGGREGATED, id, reportingEntityId, metricName, timeSeries);
    }

    public SimMetricDataDto putTimeSeries(@NonNull final Integer aggregationPoints,
                                          @NonNull final Long entityId,
                                          @NonNull final Long reportingEntityId,
                                          @NonNull final String metricName,
                                          @NonNull final SimMetricTimeSeriesDto timeSeries) {
        // The layer map is created on the first write for this aggregation count, and later puts
        // for other entities share it.
        Map<Long, SimEntityMetricDataDto> aggregatedData = data.get(aggregationPoints);
        if (aggregatedData == null) {
            aggregatedData = new HashMap<>();
            data.put(aggregationPoints, aggregatedData);
        }

        // An existing entity record is reused, so a different reportingEntityId passed later for
        // the same entity is ignored.
        SimEntityMetricDataDto machineData = aggregatedData.get(entityId);
        if (machineData == null) {
            machineData = new SimEntityMetricDataDto(reportingEntityId, new HashMap<String, SimMetricTimeSeriesDto>());
            aggregatedData.put(entityId, machineData);
        }

        machineData.addMetricTimeSeriesData(metricName, timeSeries);
        // Returning this allows chained puts, e.g. dto.putTimeSeries(1L, 2L, "cpu",
        // s).putTimeSeries(1L, 2L, "mem", t).
        return this;
    }

    /**
     * The Optional wraps the stored layer map itself, so changes made through it alter this
     * object.
     */
    public Optional<Map<Long, SimEntityMetricDataDto>> unaggregated() {
        return Optional.fromNullable(data.get(UNAGGREGATED));
    }

    /**
     * The removed layer is discarded, and nothing happens when no unaggregated layer exists.
     */
    public void removeUnaggregated() {
        removeAggPoint(UNAGGREGATED);
    }

    /**
     * The int is autoboxed to Integer to match the map keys; the removed layer is returned, or
     * absent if none was stored.
     */
    public Optional<Map<Long, SimEntityMetricDataDto>> removeAggPoint(final int aggPoint) {
        return Optional.fromNullable(data.remove(aggPoint));
    }

    /**
     * Maps one entity record to the series values in its metric-name map.
     */
    private static class MapToValuesFunction implements Function<SimEntityMetricDataDto, Iterable<SimMetricTimeSeriesDto>> {
        @Override
        public Iterable<SimMetricTimeSeriesDto> apply(SimEntityMetricDataDto in) {
            return in.getMetricData().values();
        }
    }

    /**
     * Maps one aggregation layer to all series of all its entities by concatenating the inner
     * function's results.
     */
    private static class NestedMapToValuesFunction implements Function<Map<Long, SimEntityMetricDataDto>, Iterable<SimMetricTimeSeriesDto>> {
        @Override
        public Iterable<SimMetricTimeSeriesDto> apply(Map<Long, SimEntityMetricDataDto> in) {
            return FluentIterable.from(in.values()).transformAndConcat(METRIC_NAME_FUNCTION);
        }
    }
}
