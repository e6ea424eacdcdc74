/*
 * Guice provider that returns whatever value was last pushed through setConfiguration; objects
 * injected earlier keep the value they received.
 */
package com.appdynamics.platform.config;

import com.google.inject.Provider;

public class ConfigurationProvider<T> implements Provider<T>, ConfigurationListener<T> {
	private volatile T configuration;

	ConfigurationProvider(T initialValue) {
		this.configuration = initialValue;
	}

	public T get() {
		return this.configuration;
	}

	public void setConfiguration(String configName, T configuration) {
		this.configuration = configuration;
	}
}
