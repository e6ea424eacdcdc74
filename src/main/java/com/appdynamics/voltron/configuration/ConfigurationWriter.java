package com.appdynamics.voltron.configuration;

import java.io.IOException;
import java.util.Map;

/**
 * Publishes a new value of a named configuration to its listeners.
 */
public interface ConfigurationWriter {

    void writeRawConfiguration(String name, Map<String, Object> rawConfigData) throws ConfigurationException, InterruptedException;

    void writeConfiguration(String name, Object configData) throws ConfigurationException, InterruptedException, IOException;
}
