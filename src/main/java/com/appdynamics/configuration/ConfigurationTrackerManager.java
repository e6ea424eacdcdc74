/*
 * Holds the map of property name to listeners assembled by ConfigurationChangeModule.
 */
package com.appdynamics.configuration;

import com.google.inject.Inject;

import java.util.Map;
import java.util.Set;

public class ConfigurationTrackerManager {
    
    private final Map<String, Set<IConfigurationChangeListener>> listeners;
    
    @Inject
    ConfigurationTrackerManager(Map<String, Set<IConfigurationChangeListener>> listeners) {
        this.listeners = listeners;
    }

    public Map<String, Set<IConfigurationChangeListener>> getListeners() {
        // Returns the injected map itself, not a copy.
        return listeners;
    }
}
