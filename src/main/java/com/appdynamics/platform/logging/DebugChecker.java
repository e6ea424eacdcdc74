package com.appdynamics.platform.logging;

/**
 * Simple top-level interface to check the config and the enabled status.
 */
public interface DebugChecker {
    /**
     * Method to return the config used to determine the enabled status.
     * @return The current config.
     */
    String getConfig();

    /**
     * Method to return the enabled status of the debug flag based on the config.
     * @return true if the debug flag is enabled.
     */
    boolean isEnabled();
}
