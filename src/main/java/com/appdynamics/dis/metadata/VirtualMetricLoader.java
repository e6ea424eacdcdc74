/*
 * Loads the parent virtual metric ids of one metric for a backend.
 */
package com.appdynamics.dis.metadata;

import com.google.common.base.Optional;
import java.util.Set;

public interface VirtualMetricLoader {

    Optional<Set<Long>> getParentVirtualMetricIds(String backendId, long metricId);
}
