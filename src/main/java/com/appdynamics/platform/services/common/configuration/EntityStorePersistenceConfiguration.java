/*
 * Two bean-property flags for entity store backed services: whether entities are synced with
 * entity search, and whether that sync runs synchronously.
 */
package com.appdynamics.platform.services.common.configuration;

/**
 * Persistence settings shared by the entity store backed services.
 */
public class EntityStorePersistenceConfiguration {

    /**
     * On unless configured otherwise.
     */
    private boolean shouldSyncWithEntitySearch = true;
    /**
     * Off by default, since a boolean field starts false.
     */
    private boolean shouldSyncEntitiesSynchronously;

    public boolean isShouldSyncWithEntitySearch() {
        return shouldSyncWithEntitySearch;
    }

    public void setShouldSyncWithEntitySearch(boolean shouldSyncWithEntitySearch) {
        this.shouldSyncWithEntitySearch = shouldSyncWithEntitySearch;
    }

    public boolean isShouldSyncEntitiesSynchronously() {
        return shouldSyncEntitiesSynchronously;
    }

    public void setShouldSyncEntitiesSynchronously(boolean shouldSyncEntitiesSynchronously) {
        this.shouldSyncEntitiesSynchronously = shouldSyncEntitiesSynchronously;
    }
}
