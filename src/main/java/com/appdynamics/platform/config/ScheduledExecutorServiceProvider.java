/*
 * Provider that builds a new scheduled executor with a single thread each time get is called.
 */
package com.appdynamics.platform.config;

import com.google.inject.Provider;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ScheduledExecutorServiceProvider implements Provider<ScheduledExecutorService> {
	private static final int THREAD_POOL_SIZE = 1;

	public ScheduledExecutorService get() {
		return Executors.newScheduledThreadPool(1);
	}
}
