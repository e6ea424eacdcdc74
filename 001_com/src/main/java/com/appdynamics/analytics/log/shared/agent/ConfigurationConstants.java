package com.appdynamics.analytics.log.shared.agent;

public class ConfigurationConstants {

    public static final String CONFIG_NO_CHANGE_SENTINEL = "configNoChangeSentinel";
}
