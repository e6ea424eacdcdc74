/*
 * Answers per-controller Kafka settings, each keyed by a unique id, by delegating to the injected
 * configuration manager and filling gaps with defaults. A null topic or URL comes back as an empty
 * Optional, and a zero thread count or poll interval is replaced by a constant. All other values
 * pass through unchanged.
 */
package com.appdynamics.kafka.config;

import com.appdynamics.disc.kafka.config.KafkaConfigurationView;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.Optional;

@Singleton
public class KafkaConfigurationDao implements KafkaConfigurationView {

	/**
	 * Used only when the configured thread count is exactly zero; a negative count is returned as
	 * is.
	 */
	private static final int DEFAULT_NUM_THREADS = 4;
	/**
	 * Returned by getConfigPollIntervalSecs when the configured interval is exactly zero.
	 */
	private static final int DEFAULT_REFRESH_INTERVAL = 300;
	private final IConfigurationManagerInternal globalConfiguration;

	@Inject
	public KafkaConfigurationDao(IConfigurationManagerInternal globalConfiguration) {
		this.globalConfiguration = globalConfiguration;
	}

	@Override
	public boolean isEnabled(String uniqueId) {
		return globalConfiguration.isKafkaEnabled(uniqueId);
	}

	public Optional<String> getTopicName(String uniqueId) {
		// A null topic maps to an empty Optional; otherwise the manager is read a second time and
		// that value is wrapped.
		if (globalConfiguration.getKafkaTopicName(uniqueId) == null)
			return Optional.empty();
		return Optional.of(globalConfiguration.getKafkaTopicName(uniqueId));
	}

	public boolean isAsync(String uniqueId) {
		return globalConfiguration.isKafkaAsync(uniqueId);
	}

	public boolean isSeekToLatestEnabled(String uniqueId) {
		return globalConfiguration.isSeekToLatestEnabled(uniqueId);
	}

	public int getNumThreads(String uniqueId) {
		if (globalConfiguration.getKafkaNumOfThreads(uniqueId) == 0)
			return DEFAULT_NUM_THREADS;
		// Reached for any non-zero value, so 8 returns 8 while 0 returns DEFAULT_NUM_THREADS.
		return globalConfiguration.getKafkaNumOfThreads(uniqueId);
	}

	public Optional<String> getBootStrapUrl(String uniqueId) {
		if (globalConfiguration.getKafkaUrl(uniqueId) == null)
			return Optional.empty();
		return Optional.of(globalConfiguration.getKafkaUrl(uniqueId));
	}

	public String getConsumerGroup(String uniqueId) {
		return globalConfiguration.getKafkaConsumerGroup(uniqueId);
	}

	public int getConfigPollIntervalSecs(String uniqueId) {
		if (globalConfiguration.getKafkaConfigPollInterval(uniqueId) == 0)
			return DEFAULT_REFRESH_INTERVAL;
		return globalConfiguration.getKafkaConfigPollInterval(uniqueId);
	}
}
