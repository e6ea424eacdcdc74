package com.appdynamics.alerting.incidents.impl;

import com.google.inject.AbstractModule;

import javax.sql.DataSource;

/**
 * Binds the incident services, which keep incidents in the given controller DataSource.
 */
public class IncidentModule extends AbstractModule {

    private final DataSource dataSource;

    public IncidentModule(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    protected void configure() {
        // IncidentManager, IncidentQueryService, IncidentHelper: no implementation in this tree yet, so not bound here.
    }
}
