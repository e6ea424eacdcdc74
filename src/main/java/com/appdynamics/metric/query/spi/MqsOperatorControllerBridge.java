/*
 * Contract for running a Supplier inside a context the implementation provides, checking liveness
 * over a time range, and translating match criteria into an EntityResultSet.
 */
package com.appdynamics.metric.query.spi;

import com.appdynamics.metric.query.EntityResultSet;
import com.appdynamics.metric.query.MetricQueryEntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import java.util.function.Supplier;

public interface MqsOperatorControllerBridge {

    <T> T runWithinContext(Supplier<T> supplier);

    <T> T runWithinContext(long overrideAccountId, String operation, Supplier<T> supplier);

    /**
     * Returns a plain boolean for one entity definition and time range.
     */
    boolean filterByLiveness(MetricQueryEntityDefinition entityDefinition, TimeRangeSpecifier timeRangeSpecifier);

    /**
     * Declares the checked ServerException, so every caller must handle a failed translation.
     */
    EntityResultSet translate(MetricMatchCriteria metricMatchCriteria) throws ServerException;
}
