package com.appdynamics.alerting.health.impl;

import com.google.inject.AbstractModule;

import javax.sql.DataSource;

/**
 * Binds the entity health services, which keep entity health in the given controller DataSource.
 */
public class EntityHealthModule extends AbstractModule {

    private final DataSource dataSource;

    public EntityHealthModule(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    protected void configure() {
        // EntityHealthManager: no implementation in this tree yet, so not bound here.
    }
}
