/*
 * Holds two public, non-final static limits: a try count and a fetch size.
 */
package com.appdynamics.platform.services.entitysearch.migration;

public class EntitySearchMigrationConfigValues {

    public static int MAXIMUM_TRIES = 100;
    public static int FETCH_ENTITY_LIMIT = 1500;
}
