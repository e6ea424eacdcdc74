/*
 * Contract for reading the data of a metric baseline: every method takes a baseline id and a time
 * range and returns baseline data for the metrics asked about, as MetricData arrays or
 * MetricDataV2 lists. The overloads differ in how metrics and the entity are named and in whether
 * an account or a duration is given.
 */
package com.appdynamics.baselines.reader.api;

import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metric.query.MetricDataV2;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import java.time.Duration;
import java.util.List;

public interface MetricBaselineDataReaderService {

    /**
     * The two Aggregated methods are the only ones named as aggregating; the rest share the name
     * getMetricBaselineData and are told apart by their parameter types alone.
     */
    MetricData[] getMetricBaselineDataAggregated(MetricDefinition[] metricDefinitions, long baselineId, TimeRangeSpecifier timeRangeSpecifier, boolean disableChecks, AccountProto.Account account);

    MetricData[] getMetricBaselineData(MetricDefinition[] metricDefinitions, long baselineId, TimeRangeSpecifier timeRangeSpecifier, boolean disableChecks, AccountProto.Account account);

    List<MetricDataV2> getMetricBaselineData(List<Long> metricIds, long baselineId, EntityDefinition entityDefinition, TimeRangeSpecifier timeRangeSpecifier, AccountProto.Account account, Duration duration);

    MetricData[] getMetricBaselineData(long[] allBaselineMetricIds, long baselineId, EntityDefinition entityDefinition, TimeRangeSpecifier timeRangeSpecifier, AccountProto.Account account);

    List<MetricDataV2> getMetricBaselineData(List<Long> metricIds, long baselineId, IEntityDefinition entityDefinition, TimeRangeSpecifier timeRangeSpecifier, AccountProto.Account account, Duration duration);

    /**
     * Names the entity by separate type and id values and takes no account.
     */
    MetricData[] getMetricBaselineData(long[] metricIds, long baselineId, EntityType entityType, long entityId, TimeRangeSpecifier timeRangeSpecifier);

    MetricData[] getMetricBaselineDataAggregated(long[] metricIds, long baselineId, EntityDefinition entityDefinition, TimeRangeSpecifier timeRangeSpecifier);
}
