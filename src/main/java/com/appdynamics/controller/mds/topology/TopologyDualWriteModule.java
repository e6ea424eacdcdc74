/*
 * Guice bindings that route each topology dual-write interface, and the topology upgrade, to its
 * implementation. Code that injects these interfaces gets the classes bound here.
 */
package com.appdynamics.controller.mds.topology;

import com.appdynamics.controller.mds.topology.impl.MdsApplicationDualWriteResourceImpl;
import com.appdynamics.controller.mds.topology.impl.MdsBusinessTransactionDualWriteResourceImpl;
import com.appdynamics.controller.mds.topology.impl.MdsMachineDualWriteResourceImpl;
import com.appdynamics.controller.mds.topology.impl.MdsNodeDualWriteResourceImpl;
import com.appdynamics.controller.mds.topology.impl.MdsTierDualWriteResourceImpl;
import com.appdynamics.controller.mds.topology.upgrade.MdsTopologyUpgrade;
import com.appdynamics.controller.mds.topology.upgrade.MdsTopologyUpgradeImpl;
import com.google.inject.AbstractModule;

/**
 * Binds the dual write of applications, tiers, nodes, machines and business transactions to the metadata services.
 */
public class TopologyDualWriteModule extends AbstractModule {

    @Override
    protected void configure() {
        // The application and business transaction implementations are marked @Singleton, so those
        // interfaces resolve to one shared instance per injector.
        bind(MdsApplicationDualWriteResource.class).to(MdsApplicationDualWriteResourceImpl.class);
        bind(MdsTierDualWriteResource.class).to(MdsTierDualWriteResourceImpl.class);
        bind(MdsNodeDualWriteResource.class).to(MdsNodeDualWriteResourceImpl.class);
        bind(MdsMachineDualWriteResource.class).to(MdsMachineDualWriteResourceImpl.class);
        bind(MdsBusinessTransactionDualWriteResource.class).to(MdsBusinessTransactionDualWriteResourceImpl.class);
        bind(MdsTopologyUpgrade.class).to(MdsTopologyUpgradeImpl.class);
    }
}
