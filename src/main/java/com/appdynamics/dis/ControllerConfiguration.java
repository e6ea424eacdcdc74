/*
 * Holds the settings of one named controller, fixed at construction: its MySQL data provider, API
 * connection, MySQL connection and writer settings.
 */
package com.appdynamics.dis;

import java.util.Set;

/**
 * Configuration of one controller the pipeline talks to, identified by name.
 */
public class ControllerConfiguration {

    private final String identifier;
    private final MySQLDataProviderConfiguration mySQLDataProviderConfiguration;
    private final ConnectionConfiguration controllerAPIConfiguration;
    private final MySQLConfiguration mySQLConfiguration;
    /**
     * The element type is left open, and the set is stored and returned as passed, without a copy,
     * so changes the caller makes to it show through here.
     */
    private final Set<?> mySQLWriterConfigurations;

    /**
     * Nothing is checked here; any argument may be null and is handed back unchanged by its
     * getter.
     */
    public ControllerConfiguration(String identifier,
                                   MySQLDataProviderConfiguration mySQLDataProviderConfiguration,
                                   ConnectionConfiguration controllerAPIConfiguration,
                                   MySQLConfiguration mySQLConfiguration,
                                   Set<?> mySQLWriterConfigurations) {
        this.identifier = identifier;
        this.mySQLDataProviderConfiguration = mySQLDataProviderConfiguration;
        this.controllerAPIConfiguration = controllerAPIConfiguration;
        this.mySQLConfiguration = mySQLConfiguration;
        this.mySQLWriterConfigurations = mySQLWriterConfigurations;
    }

    public String getIdentifier() {
        return identifier;
    }

    public MySQLDataProviderConfiguration getMySQLDataProviderConfiguration() {
        return mySQLDataProviderConfiguration;
    }

    public ConnectionConfiguration getControllerAPIConfiguration() {
        return controllerAPIConfiguration;
    }

    public MySQLConfiguration getMySQLConfiguration() {
        return mySQLConfiguration;
    }

    public Set<?> getMySQLWriterConfigurations() {
        return mySQLWriterConfigurations;
    }
}
