package com.appdynamics.alerting.health.impl;

import com.appdynamics.alerting.health.api.EntityHealthManager;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.name.Names;

import javax.sql.DataSource;

/**
 * Binds the entity health services, which keep entity health in the given controller DataSource.
 */
public class EntityHealthModule extends AbstractModule {

    static final String ENTITY_HEALTH_DATA_SOURCE = "EntityHealth";

    private final DataSource dataSource;

    public EntityHealthModule(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    protected void configure() {
        bind(DataSource.class).annotatedWith(Names.named(ENTITY_HEALTH_DATA_SOURCE)).toInstance(dataSource);
        bind(EntityHealthManager.class).to(EntityHealthManagerImpl.class).in(Singleton.class);
    }
}
