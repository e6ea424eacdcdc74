/*
 * Guice module for the infrastructure dual write. It binds InfraServerDualWriteResource to
 * InfraServerDualWriteResourceImpl and InfraCoreConsistencyCheckerFactory to
 * InfraCoreConsistencyCheckerFactoryImpl. Both implementations carry @Singleton, so each injector
 * shares one instance of each.
 */
package com.appdynamics.controller.aip.infra.core;

import com.appdynamics.controller.aip.infra.core.consistency.InfraCoreConsistencyCheckerFactory;
import com.appdynamics.controller.aip.infra.core.consistency.InfraCoreConsistencyCheckerFactoryImpl;
import com.appdynamics.controller.aip.infra.core.impl.InfraServerDualWriteResourceImpl;
import com.google.inject.AbstractModule;

/**
 * Binds the dual write of infrastructure entities to the metadata services.
 */
public class InfraCoreDualWriteModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(InfraServerDualWriteResource.class).to(InfraServerDualWriteResourceImpl.class);
        bind(InfraCoreConsistencyCheckerFactory.class).to(InfraCoreConsistencyCheckerFactoryImpl.class);
    }
}
