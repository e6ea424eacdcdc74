/*
 * Callback that receives a configuration's name and its newly loaded value.
 */
package com.appdynamics.platform.config;

public interface ConfigurationListener<T> {
	void setConfiguration(String configName, T configuration);
}
