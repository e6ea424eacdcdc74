package com.appdynamics.controller.aip.infra.core;

import com.appdynamics.controller.aip.infra.core.consistency.InfraCoreConsistencyCheckerFactory;
import com.appdynamics.controller.aip.infra.core.consistency.InfraCoreConsistencyCheckerFactoryImpl;
import com.google.inject.AbstractModule;

/**
 * Binds the dual write of infrastructure entities to the metadata services.
 */
public class InfraCoreDualWriteModule extends AbstractModule {

    @Override
    protected void configure() {
        // InfraServerDualWriteResource: no implementation in this tree yet, so not bound here.
        bind(InfraCoreConsistencyCheckerFactory.class).to(InfraCoreConsistencyCheckerFactoryImpl.class);
    }
}
