package com.appdynamics.controller.api.sim.metrics;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.MetricScopePair;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * <pre>
 * Methods used during metric ingestion that map APM metrics to sim metrics.
 */
public interface IApmMetricToSimMetricMapper {

    /**
     * Converts an APM metric-scope pair into a SIM metric-scope pair. Returns an absent Optional if one cannot be found.
     */
    Optional<MetricScopePair> getRemappedMetricScopePair(MetricScopePair toRemap)
            throws ServerException;

    /**
     * Return true if this Apm metric-scope has an associated rule for remapping to a Sim metric. False otherwise.
     */
    boolean shouldRemapMetricScopePair(MetricScopePair toRemap);

    /**
     * Gets the SIM nodes mapping for which this APM node. Returns -1 if no mapping is found.&nbsp;<br>
     */
    long getSimNodeIdByApmNodeId(long apmNodeId);
}
