package com.appdynamics.instrumentation.sdk.contexts;

/**
 * Stores metric values for reporting. Each value comes with a metric type string that says what
 * kind of metric it is.
 */
public interface ISDKMetricContext {
	/**
	 * Store a metric value to be reported.
	 * The metricType parameter determines what kind of metric is recorded.
	 *
	 * @param metricName metricName to be stored for the metric.
	 * @param metricType type of metric to be created.
	 * @param val value to be stored for the metric
	 */
	void storeMetric(String metricName, String metricType, Long val);
}
