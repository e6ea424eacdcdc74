/*
 * Guice module that binds each business transaction service interface to its implementation class
 * in singleton scope, so every object the injector builds shares one instance per interface.
 */
package com.appdynamics.apm.bt.impl;

import com.appdynamics.apm.bt.api.AgentBtConfigService;
import com.appdynamics.apm.bt.api.AgentTransactionMatchPointConfigService;
import com.appdynamics.apm.bt.api.AsyncTransactionConfigService;
import com.appdynamics.apm.bt.api.BtCacheService;
import com.appdynamics.apm.bt.api.BtConfigurationService;
import com.appdynamics.apm.bt.api.BtDashboardGraphService;
import com.appdynamics.apm.bt.api.BtMetricRegistrationService;
import com.appdynamics.apm.bt.api.BtPerformanceService;
import com.appdynamics.apm.bt.api.BtPurgerService;
import com.appdynamics.apm.bt.api.BtRegistrationService;
import com.appdynamics.apm.bt.api.BtSegmentService;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.apm.bt.api.BtSnapshotService;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.manage.bt.BtEntityService;
import com.fenvetra.ee.controller.beans.manage.bt.BtEntityServiceImpl;

/**
 * Binds the business transaction services.
 */
public class BtModule extends AbstractModule {

    /**
     * Guice runs this once when the injector is created. Binding the same interface twice makes
     * injector creation fail, so each interface appears once.
     */
    @Override
    protected void configure() {
        // The scope is stated on each binding, so the implementation classes do not need their own
        // scope annotation for these bindings to be singletons.
        bind(AsyncTransactionConfigService.class).to(AsyncTransactionConfigServiceImpl.class).in(Singleton.class);
        bind(BtService.class).to(BtServiceImpl.class).in(Singleton.class);
        bind(BtPurgerService.class).to(BtPurgerServiceImpl.class).in(Singleton.class);
        bind(BtCacheService.class).to(BtCacheServiceImpl.class).in(Singleton.class);
        bind(BtConfigurationService.class).to(BtConfigurationServiceImpl.class).in(Singleton.class);
        bind(BtDashboardGraphService.class).to(BtDashboardGraphServiceImpl.class).in(Singleton.class);
        bind(BtPerformanceService.class).to(BtPerformanceServiceImpl.class).in(Singleton.class);
        bind(BtRegistrationService.class).to(BtRegistrationServiceImpl.class).in(Singleton.class);
        // BtMetricRegistrationServiceImpl also carries @Singleton, which agrees with the scope
        // given here.
        bind(BtMetricRegistrationService.class).to(BtMetricRegistrationServiceImpl.class).in(Singleton.class);
        bind(BtSegmentService.class).to(BtSegmentServiceImpl.class).in(Singleton.class);
        bind(BtSnapshotService.class).to(BtSnapshotServiceImpl.class).in(Singleton.class);
        bind(AgentBtConfigService.class).to(AgentBtConfigServiceImpl.class).in(Singleton.class);
        bind(AgentTransactionMatchPointConfigService.class).to(AgentTransactionMatchPointConfigServiceImpl.class).in(Singleton.class);
        // The only binding whose interface and implementation come from outside this package.
        bind(BtEntityService.class).to(BtEntityServiceImpl.class).in(Singleton.class);
    }
}
