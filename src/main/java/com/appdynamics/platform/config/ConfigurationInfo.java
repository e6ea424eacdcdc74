/*
 * Holds one named configuration: its target class, the reader bound to it, the last loaded value
 * and the listeners to notify. getConfiguration loads the file lazily on first use, and refresh
 * reloads it when the file timestamp has moved, then pushes the new value to each listener.
 */
package com.appdynamics.platform.config;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;

public class ConfigurationInfo<T> {
	private final String configName;
	private final Class<T> configClass;
	private final Set<ConfigurationListener<T>> listeners;
	private final ConfigReader<T> configReader;
	/**
	 * Volatile so the double-checked read in getConfiguration and values written by refresh are
	 * visible across threads.
	 */
	private volatile T configuration;

	public ConfigurationInfo(String configName, Class<T> configClass) {
		this.configName = configName;
		this.configClass = configClass;
		this.listeners = Sets.newConcurrentHashSet();
		// The reader only stores this reference, so passing it before construction finishes is
		// enough for later name and class lookups.
		this.configReader = new ConfigReader<>(this);
	}

	public String getConfigName() {
		return this.configName;
	}

	public Class<T> getConfigClass() {
		return this.configClass;
	}

	public T getConfiguration() {
		if (this.configuration == null) {
			synchronized (this) {
				if (this.configuration == null) {
					this.configuration = this.configReader.readConfiguration();
				}
			}
		}

		return this.configuration;
	}

	public void refresh() {
		if (this.configReader.isModified()) {
			// A failed read throws here, before any listener is called, so listeners keep the
			// previous value.
			this.configuration = this.configReader.readConfiguration();

			for (ConfigurationListener<T> listener : this.listeners) {
				listener.setConfiguration(this.configName, this.configuration);
			}
		}

	}

	public Set<ConfigurationListener<T>> getListeners() {
		return Collections.unmodifiableSet(this.listeners);
	}

	public void addListener(ConfigurationListener<T> listener) {
		this.listeners.add(listener);
	}
}
