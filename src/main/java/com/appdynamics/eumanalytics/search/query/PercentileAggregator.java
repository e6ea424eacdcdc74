/*
 * Keeps the caller's percentiles array as given, without copying or checking it, so later changes
 * to that array alter this aggregator.
 */
package com.appdynamics.eumanalytics.search.query;

/**
 * Values of the field at the given percentiles.
 */
public class PercentileAggregator extends Aggregator {

    private static final long serialVersionUID = 1L;

    private final double[] percentiles;

    public PercentileAggregator(String name, String fieldName, double[] percentiles) {
        super(name, fieldName);
        this.percentiles = percentiles;
    }

    public double[] getPercentiles() {
        return percentiles;
    }
}
