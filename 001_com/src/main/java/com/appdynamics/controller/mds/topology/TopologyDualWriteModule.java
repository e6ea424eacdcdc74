package com.appdynamics.controller.mds.topology;

import com.google.inject.AbstractModule;

/**
 * Binds the dual write of applications, tiers, nodes, machines and business transactions to the metadata services.
 */
public class TopologyDualWriteModule extends AbstractModule {

    @Override
    protected void configure() {
        // MdsApplicationDualWriteResource, MdsTierDualWriteResource, MdsNodeDualWriteResource, MdsMachineDualWriteResource, MdsBusinessTransactionDualWriteResource, MdsTopologyUpgrade: no implementation in this tree yet, so not bound here.
    }
}
