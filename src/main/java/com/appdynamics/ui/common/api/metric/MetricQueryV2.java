/*
 * Public fields of a v2 metric query: long keys mapped to collections of longs, one entity type
 * for every key, a time range and a per-metric point cap.
 */
package com.appdynamics.ui.common.api.metric;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

import java.util.Collection;
import java.util.Map;

@UiCodeGen
public class MetricQueryV2 {
    public Map<Long, Collection<Long>> entityMetricMapping;
    public EntityType entityType;
    public TimeRangeSpecifier timeRangeSpecifier;
    public int maxDataPointsPerMetric;
}
