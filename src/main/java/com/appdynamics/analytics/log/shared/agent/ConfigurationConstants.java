package com.appdynamics.analytics.log.shared.agent;

public class ConfigurationConstants {

    /**
     * The configuration hash sent to an agent whose configuration has not changed since it last
     * asked; the agent then keeps what it has.
     */
    public static final long CONFIG_NO_CHANGE_SENTINEL = -1L;
}
