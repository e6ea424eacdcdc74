package com.appdynamics.instrumentation.sdk;

/**
 * Represents the roll-up type of the metrics which can be either SUM or AVERAGE.
 *
 */
public interface MetricRollupTypes {
	
	/**
	 * The default and most common type of roll-up for the metric
	 */
	public static final String SUM = "SUM";
	
	/**
	 * This type is specific to roll-up aggregations, enabling averaging the aggregations
	 */
	public static final String AVERAGE = "AVERAGE";
}
