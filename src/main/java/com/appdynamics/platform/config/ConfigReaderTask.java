/*
 * Runnable that, each time it runs, asks every ConfigurationInfo in the injected set to reload its
 * file if the file has changed since the last read.
 */
package com.appdynamics.platform.config;

import com.google.inject.Inject;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigReaderTask implements Runnable {
	private static final Logger log = LoggerFactory.getLogger(ConfigReaderTask.class);
	private final Set<ConfigurationInfo> configurationInfos;

	@Inject
	public ConfigReaderTask(Set<ConfigurationInfo> configurationInfos) {
		this.configurationInfos = configurationInfos;
	}

	public void run() {
		this.refreshConfigurations();
	}

	private void refreshConfigurations() {
		for (ConfigurationInfo configurationInfo : this.configurationInfos) {
			// An exception thrown by one refresh leaves the loop, so later entries in the set are
			// not refreshed on that run.
			configurationInfo.refresh();
		}
	}
}
