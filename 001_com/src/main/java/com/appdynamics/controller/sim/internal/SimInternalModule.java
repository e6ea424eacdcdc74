package com.appdynamics.controller.sim.internal;

import com.appdynamics.controller.api.sim.metrics.IApmMetricToSimMetricMapper;
import com.appdynamics.controller.api.sim.simapp.ISimApplicationManager;
import com.appdynamics.controller.sim.agents.SimNodeManager;
import com.appdynamics.controller.sim.agents.SimNodeManagerImpl;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

/**
 * Binds the sim application manager, the machine to sim node mapper, the sim metric mappers and
 * dedup configuration, and the sim node manager, one shared instance each. Each implementation is
 * also bound under the public interface it extends.
 */
public class SimInternalModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(SimMetricDedupConfig.class).in(Scopes.SINGLETON);
        bind(ISimMetricDedupConfigInternal.class).to(SimMetricDedupConfig.class);
        bind(com.appdynamics.controller.api.sim.metrics.ISimMetricDedupConfigInternal.class).to(SimMetricDedupConfig.class);

        bind(SimApplicationManager.class).in(Scopes.SINGLETON);
        bind(ISimApplicationManagerInternal.class).to(SimApplicationManager.class);
        bind(ISimApplicationManager.class).to(SimApplicationManager.class);

        bind(ISimMachineIdToNodeIdMapper.class).to(SimMachineIdToNodeIdMapper.class).in(Scopes.SINGLETON);
        bind(ISimMetricMapperInternal.class).to(SimMetricMapper.class).in(Scopes.SINGLETON);
        bind(IApmMetricToSimMetricMapper.class).to(ApmMetricToSimMetricMapper.class).in(Scopes.SINGLETON);
        bind(SimNodeManager.class).to(SimNodeManagerImpl.class).in(Scopes.SINGLETON);
    }
}
