package com.appdynamics.apm.metric;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import java.util.Map;

public interface MetricQueryServiceAdapter {

    Map<Long,MetricData[]> getMetricDataInternalRollup(EntityType entityType, long[] appIds, long[][] metricIdsPerApp, TimeRangeSpecifier range, boolean arg, boolean arg5) throws ServerException;

    Map<Long,MetricData[]> getMetricDataInternalRollup(EntityType entityType, long[] arg, long[] metricIds, TimeRangeSpecifier range, boolean arg4) throws ServerException;

    Map<Long,MetricData[]> getMetricDataInternal(EntityType entityType, long[] arg, long[] arg2, TimeRangeSpecifier timeRangeSpecifier, boolean arg4, boolean arg5, int arg6) throws ServerException;
}
