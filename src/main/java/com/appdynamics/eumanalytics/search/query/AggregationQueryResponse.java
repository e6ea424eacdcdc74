package com.appdynamics.eumanalytics.search.query;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

/**
 * Results of an aggregation query, by aggregation name. For a bucket aggregation with a
 * sub-aggregation, the sub-aggregation results are kept per bucket key.
 */
public class AggregationQueryResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long hits;
    private final Map<String, Map<String, Long>> aggregations;
    private final Map<String, Map<String, AggregationResponse>> subAggregations;

    public AggregationQueryResponse(Long hits, Map<String, Map<String, Long>> aggregations,
                                    Map<String, Map<String, AggregationResponse>> subAggregations) {
        this.hits = hits;
        this.aggregations = aggregations == null ? Collections.emptyMap() : aggregations;
        this.subAggregations = subAggregations == null ? Collections.emptyMap() : subAggregations;
    }

    /**
     * @return the number of records the query matched
     */
    public Long getHits() {
        return hits;
    }

    /**
     * @return the result of the named aggregation, as value by bucket key or statistic name, or null
     */
    public Map<String, Long> get(String aggregationName) {
        return aggregations.get(aggregationName);
    }

    /**
     * @return the sub-aggregation results of the named aggregation by bucket key, never null
     */
    public Map<String, AggregationResponse> getSubAggregation(String aggregationName) {
        Map<String, AggregationResponse> result = subAggregations.get(aggregationName);
        return result == null ? Collections.emptyMap() : result;
    }

    /**
     * @return the sub-aggregation results of one bucket of the named aggregation, or null
     */
    public Map<String, Long> getSubAggregationForKey(String aggregationName, String bucketKey) {
        AggregationResponse response = getSubAggregation(aggregationName).get(bucketKey);
        return response == null ? null : response.getResults();
    }
}
