/*
 * Guice module for the incident package. It binds a single IncidentDao, built from the given
 * DataSource, and maps each incident service interface to its implementation.
 */
package com.appdynamics.alerting.incidents.impl;

import com.appdynamics.alerting.incidents.api.IncidentHelper;
import com.appdynamics.alerting.incidents.api.IncidentManager;
import com.appdynamics.alerting.incidents.api.IncidentQueryService;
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
        // toInstance hands this one dao object to every class that injects it, including the
        // manager and the query service.
        bind(IncidentDao.class).toInstance(new IncidentDao(dataSource));
        bind(IncidentManager.class).to(IncidentManagerImpl.class);
        bind(IncidentQueryService.class).to(IncidentQueryServiceImpl.class);
        bind(IncidentHelper.class).to(IncidentHelperImpl.class);
    }
}
