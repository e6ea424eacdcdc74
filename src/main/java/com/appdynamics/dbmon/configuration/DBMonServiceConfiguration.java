package com.appdynamics.dbmon.configuration;

/**
 * Settings of the database monitoring service embedded in the controller. The embedded service
 * runs with its defaults, so a new instance carries no values of its own.
 */
public class DBMonServiceConfiguration {
}
