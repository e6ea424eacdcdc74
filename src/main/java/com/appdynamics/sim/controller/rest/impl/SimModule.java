package com.appdynamics.sim.controller.rest.impl;

import com.appdynamics.controller.sim.background.SimBackgroundModule;
import com.appdynamics.sim.controller.biz.machines.SimMachineBulkRestartManager;
import com.appdynamics.sim.controller.biz.machines.SimMachineRestartManager;
import com.appdynamics.sim.controller.biz.machines.SimMachineReuseManager;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

/**
 * Server and infrastructure monitoring: installs the background task processing and binds the
 * machine restart and reuse managers, one shared instance each.
 */
public class SimModule extends AbstractModule {

    @Override
    protected void configure() {
        install(new SimBackgroundModule());
        bind(SimMachineRestartManager.class).in(Scopes.SINGLETON);
        bind(SimMachineBulkRestartManager.class).in(Scopes.SINGLETON);
        bind(SimMachineReuseManager.class).in(Scopes.SINGLETON);
    }
}
