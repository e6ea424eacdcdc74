package com.appdynamics.eumanalytics.search.query;

import java.io.Serializable;
import java.util.Map;

/**
 * Result of one aggregation: value per bucket key or per statistic name.
 */
public class AggregationResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, Long> results;

    public AggregationResponse(Map<String, Long> results) {
        this.results = results;
    }

    public Map<String, Long> getResults() {
        return results;
    }
}
