/*
 * Behaves like the primary metrics spec but is registered under its own name.
 */
package com.appdynamics.kafka.consumer;

import com.google.inject.Singleton;

@Singleton
public class MetricsKafkaConsumerSpecSecondary extends MetricsKafkaConsumerSpecPrimary{
	private static final String SPEC_NAME = "metrics.secondary.consumer";

	@Override
	public String getName() {
		return SPEC_NAME;
	}
}
