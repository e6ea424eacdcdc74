/*
 * Holds the outcome of one metric search: the metrics returned as hits, and a failure entry for
 * metrics that could not be returned.
 */
package com.appdynamics.analytics.metrics.api.dto;

import java.io.Serializable;
import java.util.List;

public class MetricSearchResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Metric> hits;
    private List<MetricSearchFailure> failures;

    public List<Metric> getHits() {
        return hits;
    }

    public List<MetricSearchFailure> getFailures() {
        return failures;
    }
}
