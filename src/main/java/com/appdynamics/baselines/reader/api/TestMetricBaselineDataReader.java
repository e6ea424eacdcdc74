/*
 * Serves baseline requests from the test data map of MetricQueryManagerTestBean instead of
 * computing them. Each overload resolves every requested metric through findValue, first by entity
 * type and id and then by metric id, and wraps what it finds. The MetricData overloads use
 * toMetricData, which gives one slice at the range start; the MetricDataV2 overload gives one
 * slice or an empty record. Baseline id, account and disableChecks are accepted but never read,
 * and the class keeps no state of its own, reading the static map afresh on each call.
 */
package com.appdynamics.baselines.reader.api;

import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metric.query.MetricDataTimesliceV2;
import com.appdynamics.metric.query.MetricDataV2;
import com.appdynamics.metric.query.MetricQueryManagerTestBean;
import com.appdynamics.metric.query.MetricValueV2;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Baseline reader used while metric test data mode is on: every baseline value is read from the
 * test data map held by {@link MetricQueryManagerTestBean}, keyed by entity and metric id. A metric
 * without test data comes back without a value (the MetricData form marks it as not found).
 */
public class TestMetricBaselineDataReader implements MetricBaselineDataReaderService {

    /**
     * Reads the static flag on the test bean; the service implementation checks it at the start of
     * each request to decide whether to route the request here.
     */
    public static boolean isTestDataModeEnabled() {
        return MetricQueryManagerTestBean.isTestDataModeEnabled();
    }

    @Override
    public MetricData[] getMetricBaselineDataAggregated(MetricDefinition[] metricDefinitions, long baselineId, TimeRangeSpecifier timeRangeSpecifier, boolean disableChecks, AccountProto.Account account) {
        // Aggregated and plain reads return the same single-slice data, since the test data holds
        // one value per metric.
        return getMetricBaselineData(metricDefinitions, baselineId, timeRangeSpecifier, disableChecks, account);
    }

    @Override
    public MetricData[] getMetricBaselineData(MetricDefinition[] metricDefinitions, long baselineId, TimeRangeSpecifier timeRangeSpecifier, boolean disableChecks, AccountProto.Account account) {
        // The result has the same length and order as the definitions, so an empty array gives an
        // empty result.
        MetricData[] result = new MetricData[metricDefinitions.length];
        for (int i = 0; i < metricDefinitions.length; i++) {
            EntityDefinition entity = metricDefinitions[i].getEntityDefinition();
            result[i] = toMetricData(findValue(entity.getEntityType(), entity.getEntityId(), metricDefinitions[i].getMetricId()),
                    metricDefinitions[i].getMetricId(), timeRangeSpecifier);
        }
        return result;
    }

    @Override
    public List<MetricDataV2> getMetricBaselineData(List<Long> metricIds, long baselineId, EntityDefinition entityDefinition, TimeRangeSpecifier timeRangeSpecifier, AccountProto.Account account, Duration granularity) {
        // The cast selects the IEntityDefinition overload; without it this call would resolve to
        // this same method and recurse.
        return getMetricBaselineData(metricIds, baselineId, (IEntityDefinition) entityDefinition, timeRangeSpecifier, account, granularity);
    }

    @Override
    public MetricData[] getMetricBaselineData(long[] metricIds, long baselineId, EntityDefinition entityDefinition, TimeRangeSpecifier timeRangeSpecifier, AccountProto.Account account) {
        return getMetricBaselineData(metricIds, baselineId, entityDefinition.getEntityType(), entityDefinition.getEntityId(), timeRangeSpecifier);
    }

    @Override
    public List<MetricDataV2> getMetricBaselineData(List<Long> metricIds, long baselineId, IEntityDefinition entityDefinition, TimeRangeSpecifier timeRangeSpecifier, AccountProto.Account account, Duration granularity) {
        // One entry per metric id, in input order, including ids that have no test value.
        List<MetricDataV2> result = new ArrayList<>(metricIds.size());
        for (Long metricId : metricIds) {
            MetricValue value = findValue(entityDefinition.getEntityType(), entityDefinition.getEntityId(), metricId);
            // A missing value becomes an empty record with the requested granularity rather than a
            // null entry.
            if (value == null) {
                result.add(MetricDataV2.createEmptyMetricData(metricId, granularity));
                continue;
            }
            // Every field of the test value is copied, including group count and occurrences,
            // which the computed path in the service implementation does not set.
            MetricValueV2 valueV2 = new MetricValueV2.Builder()
                    .setValue(value.getValue())
                    .setMin(value.getMin())
                    .setMax(value.getMax())
                    .setSum(value.getSum())
                    .setCount(value.getCount())
                    .setCurrent(value.getCurrent())
                    .setGroupCount(value.getGroupCount())
                    .setOccurrences(value.getOccurances())
                    .build();
            // The single slice is stamped at the start of the requested range, whatever its length
            // or the granularity.
            MetricDataTimesliceV2 slice = new MetricDataTimesliceV2(timeRangeSpecifier.getStartTime().toInstant(), valueV2);
            result.add(MetricDataV2.createMetricData(metricId, granularity, null, Collections.singletonList(slice)));
        }
        return result;
    }

    @Override
    public MetricData[] getMetricBaselineData(long[] metricIds, long baselineId, EntityType entityType, long entityId, TimeRangeSpecifier timeRangeSpecifier) {
        MetricData[] result = new MetricData[metricIds.length];
        for (int i = 0; i < metricIds.length; i++) {
            result[i] = toMetricData(findValue(entityType, entityId, metricIds[i]), metricIds[i], timeRangeSpecifier);
        }
        return result;
    }

    @Override
    public MetricData[] getMetricBaselineDataAggregated(long[] metricIds, long baselineId, EntityDefinition entityDefinition, TimeRangeSpecifier timeRangeSpecifier) {
        return getMetricBaselineData(metricIds, baselineId, entityDefinition.getEntityType(), entityDefinition.getEntityId(), timeRangeSpecifier);
    }

    /**
     * Returns null in three cases: no test data map, no entry for the entity, or no value for the
     * metric id. The key is a freshly built EntityDefinition, so a hit depends on its equals and
     * hashCode matching on type and id.
     */
    private static MetricValue findValue(EntityType entityType, long entityId, long metricId) {
        Map<EntityDefinition, Map<Long, MetricValue>> testData = MetricQueryManagerTestBean.getTestData();
        if (testData == null) {
            return null;
        }
        Map<Long, MetricValue> entityData = testData.get(new EntityDefinition(entityType, entityId));
        return entityData == null ? null : entityData.get(metricId);
    }

    /**
     * A missing value is replaced by an empty MetricValue and the name set to the not-found
     * marker, so callers still get exactly one slice. The start time is copied into a new Date
     * rather than shared with the specifier, and the frequency is always one minute, whatever the
     * range length.
     */
    private static MetricData toMetricData(MetricValue value, long metricId, TimeRangeSpecifier timeRangeSpecifier) {
        MetricData data = new MetricData();
        data.setMetricId(metricId);
        if (value == null) {
            value = new MetricValue();
            data.setMetricName(MetricData.METRIC_DATA_NOT_FOUND);
        }
        MetricDataTimeslice slice = new MetricDataTimeslice();
        slice.setStartTime(new Date(timeRangeSpecifier.getStartTime().getTime()));
        slice.setMetricValue(value);
        data.setDataTimeslices(slice);
        data.setFrequency(MetricDataFrequency.ONE_MIN);
        return data;
    }
}
