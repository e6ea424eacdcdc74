package com.appdynamics.sim.controller.rest.impl;

import com.appdynamics.sim.controller.biz.background.ISimBackgroundConfig;
import com.appdynamics.sim.controller.biz.background.SimBackgroundConfig;
import com.appdynamics.sim.controller.biz.machines.ISimMachineFactory;
import com.appdynamics.sim.controller.biz.machines.ISimMachineManager;
import com.appdynamics.sim.controller.biz.machines.SimMachineFactory;
import com.appdynamics.sim.controller.biz.machines.SimMachineManager;
import com.appdynamics.sim.controller.db.machines.ISimMachineDao;
import com.appdynamics.sim.controller.db.machines.SimMachineDao;
import com.google.inject.Scopes;
import com.google.inject.servlet.ServletModule;

/**
 * Server and infrastructure monitoring: binds the machine store, the machine factory and manager
 * and the background processing sizes that the infrastructure services and the background task
 * processing are built on.
 */
public class InfraServletModule extends ServletModule {

    @Override
    protected void configureServlets() {
        bind(ISimMachineDao.class).to(SimMachineDao.class).in(Scopes.SINGLETON);
        bind(ISimMachineFactory.class).to(SimMachineFactory.class).in(Scopes.SINGLETON);
        bind(ISimMachineManager.class).to(SimMachineManager.class).in(Scopes.SINGLETON);
        bind(ISimBackgroundConfig.class).to(SimBackgroundConfig.class).in(Scopes.SINGLETON);
    }
}
