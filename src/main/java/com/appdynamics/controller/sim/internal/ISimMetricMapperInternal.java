/*
 * Declares the remapping of metric ids between applications and the choice of a remap strategy for
 * each sim node.
 */
package com.appdynamics.controller.sim.internal;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.RawMetricIdentifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface ISimMetricMapperInternal {

    /**
     * Each map value is a Guava Optional, so a key can map to no identifier without using null.
     */
    Map<Long, Optional<RawMetricIdentifier>> remapSimMetricIdsToOtherAppMetricIdsIfNeeded(Collection<RawMetricIdentifier> dtos, long destinationSimApplicationId) throws ServerException;

    /**
     * Returns one of the three NodeMetricRemapStrategy constants for the given sim node.
     */
    NodeMetricRemapStrategy determineNodeRemapStrategy(long simNodeId) throws ServerException;

    /**
     * The destination application is optional here; the other overload takes an optional metric
     * path prefix instead.
     */
    Map<Long, Optional<Long>> remapMetrics(long simApplicationId, long simNodeId, Set<Long> requestedSimMetricIds,
                                           Optional<Long> destinationSimApplicationId);

    /**
     * Maps metric ids of an application of the account to the metric ids of the account's sim application.
     */
    Map<Long, Optional<Long>> remapMetrics(long applicationId, long accountId, long simApplicationId,
                                           Set<Long> requestedMetricIds, Optional<String> metricPathPrefix);
}
