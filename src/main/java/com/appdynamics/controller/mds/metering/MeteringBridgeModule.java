/*
 * Guice bindings for the metering bridges: the configuration bridge interface maps to its JDBC
 * implementation, the count bridge is bound as itself, and the upgrade interface maps to its
 * implementation.
 */
package com.appdynamics.controller.mds.metering;

import com.appdynamics.controller.mds.metering.upgrade.MdsMeteringUpgrade;
import com.appdynamics.controller.mds.metering.upgrade.MdsMeteringUpgradeImpl;
import com.google.inject.AbstractModule;

/**
 * Binds the bridges of the metering data to the metadata services.
 */
public class MeteringBridgeModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(MeterConfigResourceBridge.class).to(MeterConfigResourceBridgeImpl.class);
        bind(LimitManagerResourceBridgeImpl.class);
        bind(MdsMeteringUpgrade.class).to(MdsMeteringUpgradeImpl.class);
    }
}
