package com.appdynamics.apm.bt.impl;

import com.appdynamics.apm.bt.api.AsyncTransactionConfigService;
import com.appdynamics.apm.bt.api.BtPurgerService;
import com.appdynamics.apm.bt.api.BtService;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

/**
 * Binds the business transaction services.
 */
public class BtModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(AsyncTransactionConfigService.class).to(AsyncTransactionConfigServiceImpl.class).in(Singleton.class);
        bind(BtService.class).to(BtServiceImpl.class).in(Singleton.class);
        bind(BtPurgerService.class).to(BtPurgerServiceImpl.class).in(Singleton.class);
        // BtCacheService, BtConfigurationService, BtDashboardGraphService, BtPerformanceService, BtRegistrationService, BtSegmentService, BtSnapshotService, AgentBtConfigService, AgentTransactionMatchPointConfigService: no implementation in this tree yet, so not bound here.
    }
}
