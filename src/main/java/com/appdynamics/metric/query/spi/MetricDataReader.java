/*
 * Single-method contract that reads metric data for many entities in one call.
 */
package com.appdynamics.metric.query.spi;

import com.appdynamics.metric.query.MetricDataV2;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface MetricDataReader {

    /**
     * Takes the wanted metric ids grouped by entity id and returns data grouped under Long keys.
     * It also takes a Duration timeout, and a failure surfaces as the checked ServerException.
     */
    Map<Long, Collection<MetricDataV2>> read(EntityType entityType, Map<Long, Set<Long>> metricIdsByEntityId, TimeRangeSpecifier timeRangeSpecifier, int granularityMins, boolean rollupDataPoints, Duration timeout) throws ServerException;
}
