/*
 * Runs an injected task every 30 seconds, after an initial 30-second delay, and tracks whether it
 * is STOPPED or STARTED. run() takes an executor from the provider and schedules the task, keeping
 * both the executor and the returned future. stop() needs both of those fields. It cancels the
 * future and then shuts the executor down, so stop() only acts after a run().
 */
package com.appdynamics.platform.config;

import com.appdynamics.platform.services.common.LifecycleState;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts and stops periodic polling by ConfigReaderTask. The state field makes repeated run() or
 * stop() calls no-ops.
 */
public class ConfigurationScheduler {
	private static final Logger log = LoggerFactory.getLogger(ConfigurationScheduler.class);
	/**
	 * With these values, the first check comes 30 seconds after run(), and the next ones come 30
	 * seconds apart.
	 */
	private static final long CONFIG_SCHEDULER_DELAY_IN_SECONDS = 30L;
	private static final long CONFIG_SCHEDULER_PERIOD_IN_SECONDS = 30L;
	private final Runnable configReaderTask;
	private Provider<ScheduledExecutorService> executorServiceProvider;
	private ScheduledExecutorService executorService;
	private ScheduledFuture<?> configReaderFuture;
	private LifecycleState currentState;

	@Inject
	public ConfigurationScheduler(@Named("ConfigReaderTask") Runnable configReaderTask) {
		// Each run() takes a fresh executor from this provider, so a restart after stop() gets a
		// live pool.
		this.executorServiceProvider = new ScheduledExecutorServiceProvider();
		this.configReaderTask = configReaderTask;
		this.currentState = LifecycleState.STOPPED;
	}

	/**
	 * Lets a test pass in its own executor provider in place of ScheduledExecutorServiceProvider.
	 */
	@VisibleForTesting
	public ConfigurationScheduler(Provider<ScheduledExecutorService> executorServiceProvider, @Named("ConfigReaderTask") Runnable configReaderTask) {
		this.executorServiceProvider = executorServiceProvider;
		this.configReaderTask = configReaderTask;
		this.currentState = LifecycleState.STOPPED;
	}

	public LifecycleState getCurrentState() {
		return this.currentState;
	}

	public void run() {
		if (this.currentState == LifecycleState.STOPPED) {
			this.executorService = this.executorServiceProvider.get();
			// At a fixed rate, a run that takes longer than 30 seconds delays the next one. Runs
			// never overlap.
			this.configReaderFuture = this.executorService
					.scheduleAtFixedRate(this.configReaderTask, CONFIG_SCHEDULER_DELAY_IN_SECONDS, CONFIG_SCHEDULER_PERIOD_IN_SECONDS, TimeUnit.SECONDS);
			this.currentState = LifecycleState.STARTED;
			log.info("Configuration scheduler started");
		}
	}

	public void stop() {
		if (this.currentState == LifecycleState.STARTED) {
			// Interrupts a check in progress before the executor is shut down.
			this.configReaderFuture.cancel(true);
			// shutdown() returns without waiting for running tasks to end.
			this.executorService.shutdown();
			this.currentState = LifecycleState.STOPPED;
			log.info("Configuration scheduler stopped");
		}
	}
}
