package com.appdynamics.dis;

import java.util.Collections;
import java.util.Set;

/**
 * A named pair of controller configurations. The embedded pipeline uses one configuration per
 * pair.
 */
public class ControllerPairConfiguration {

    private final String identifier;
    private final Set<ControllerConfiguration> configurations;

    public ControllerPairConfiguration(String identifier, ControllerConfiguration configuration) {
        this.identifier = identifier;
        this.configurations = Collections.singleton(configuration);
    }

    public String getIdentifier() {
        return identifier;
    }

    public Set<ControllerConfiguration> getConfigurations() {
        return configurations;
    }
}
