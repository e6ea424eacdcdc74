/*
 * Declares the metric data reads of the metric query manager: by metric definitions, by parallel
 * entity and metric id arrays, or by one scope entity, along with slice alignment of a time range
 * and a deviation ranking.
 */
package com.appdynamics.metric.query;

import com.fenvetra.ee.controller.api.constants.CompareDirection;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.MetricDeviationData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import java.util.Map;

public interface MQMB_MetricDataHelper {
    MetricData[] getMetricDataForMetricDefinitionsInternal(MetricDefinition[] metricDefinitions, TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints, boolean disableTenancyAndPermChecks);

    MetricData[][] doGetMetricDataEx(EntityType etype, long[] entityIds, long[][] metricIds, TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints, boolean enabled);

    MetricData[] getMetricData(long[] metricIds, IEntityDefinition scope, TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints);

    /**
     * entityIds and metricIds run in parallel, with metricIds[i] holding the metric ids asked for
     * entityIds[i]; the result map is keyed by entity id.
     */
    Map<Long, MetricData[]> getMetricDataInternal(EntityType etype, long[] entityIds, long[][] metricIds, TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints, boolean timeout, boolean backendQuery);

    /**
     * Returns nothing: the specifier passed in is changed in place.
     */
    void adjustMetricTimeRange(TimeRangeSpecifier timeRangeSpecifier);

    MetricDeviationData[] getTopDeviatingMetrics(long appId, long nodeId, String metricPrefix, long baselineId, TimeRangeSpecifier timeRangeSpecifier, CompareDirection direction, int limit);
}
