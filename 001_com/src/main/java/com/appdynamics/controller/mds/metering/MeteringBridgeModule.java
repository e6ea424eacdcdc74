package com.appdynamics.controller.mds.metering;

import com.google.inject.AbstractModule;

/**
 * Binds the bridges of the metering data to the metadata services.
 */
public class MeteringBridgeModule extends AbstractModule {

    @Override
    protected void configure() {
        // MeterConfigResourceBridge, LimitManagerResourceBridgeImpl, MdsMeteringUpgrade: no implementation in this tree yet, so not bound here.
    }
}
