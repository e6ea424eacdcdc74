package com.appdynamics.platform.services.entitystore.jdbi.configuration;

/**
 * Database settings of the entity store of a platform service.
 */
public class JdbiServicePersistenceConfiguration extends JdbiConfiguration {
}
