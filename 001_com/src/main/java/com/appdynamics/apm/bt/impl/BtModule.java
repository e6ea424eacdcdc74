package com.appdynamics.apm.bt.impl;

import com.appdynamics.apm.bt.api.AsyncTransactionConfigService;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

/**
 * Binds the business transaction services.
 */
public class BtModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(AsyncTransactionConfigService.class).to(AsyncTransactionConfigServiceImpl.class).in(Singleton.class);
        // BtService, BtCacheService, BtConfigurationService, BtDashboardGraphService, BtPerformanceService, BtPurgerService, BtRegistrationService, BtSegmentService, BtSnapshotService, AgentBtConfigService, AgentTransactionMatchPointConfigService: no implementation in this tree yet, so not bound here.
    }
}
