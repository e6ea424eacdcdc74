package com.appdynamics.eumanalytics.search.query;

/**
 * Number of distinct values of the field.
 */
public class CardinalityAggregator extends Aggregator {

    private static final long serialVersionUID = 1L;

    private int precisionThreshold;

    public CardinalityAggregator(String name, String fieldName) {
        super(name, fieldName);
    }

    public int getPrecisionThreshold() {
        return precisionThreshold;
    }

    /**
     * Counts below this threshold are expected to be close to exact.
     */
    public void setPrecisionThreshold(int precisionThreshold) {
        this.precisionThreshold = precisionThreshold;
    }
}
