package com.appdynamics.platform.services.entitysearch.impl;

import com.appdynamics.platform.services.entitysearch.api.EntitySearchMigrationResource;
import com.appdynamics.platform.services.entitysearch.api.EntitySearchResource;
import com.google.inject.AbstractModule;

/**
 * Binds the entity search index and its migration state for the metadata services that run inside
 * the controller. Installed in the controller's injector, so the private modules of the services
 * (journal sync, migration handlers) and the UI see the same resources.
 */
public class EntitySearchModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(EntitySearchResource.class).to(EntitySearchResourceImpl.class);
        bind(EntitySearchMigrationResource.class).to(EntitySearchMigrationResourceImpl.class);
    }
}
