/*
 * Configures Guice so the sim components of this package resolve to one shared instance each. The
 * dedup configuration and the application manager are first bound as singletons by their concrete
 * class. Their interfaces are then linked to that class, so every interface key yields the same
 * object. The remaining interfaces are each bound straight to an implementation in singleton
 * scope.
 */
package com.appdynamics.controller.sim.internal;

import com.appdynamics.controller.api.sim.metrics.IApmMetricToSimMetricMapper;
import com.appdynamics.controller.api.sim.metrics.ISimMetricBrowserConfig;
import com.appdynamics.controller.api.sim.metrics.ISimMetricConfigMapManager;
import com.appdynamics.controller.api.sim.simapp.ISimApplicationManager;
import com.appdynamics.controller.sim.agents.SimNodeManager;
import com.appdynamics.controller.sim.agents.SimNodeManagerImpl;
import com.appdynamics.sim.controller.biz.agents.ISimAgentCache;
import com.appdynamics.sim.controller.biz.agents.SimAgentCache;
import com.appdynamics.sim.controller.biz.config.ISimAccountPropertiesManager;
import com.appdynamics.sim.controller.biz.config.SimAccountPropertiesManager;
import com.appdynamics.sim.controller.biz.docker.ISimDockerManager;
import com.appdynamics.sim.controller.biz.docker.SimDockerManager;
import com.appdynamics.sim.controller.biz.securityPrivacy.ISamSecurityPrivacyManager;
import com.appdynamics.sim.controller.biz.securityPrivacy.SamSecurityPrivacyManager;
import com.appdynamics.sim.controller.db.machines.ISimMachineEntityToSimMachineProtoConverter;
import com.appdynamics.sim.controller.db.machines.SimMachineEntityToSimMachineProtoConverter;
import com.appdynamics.sim.controller.db.processes.ISimProcessDao;
import com.appdynamics.sim.controller.db.processes.SimProcessDao;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

/**
 * Binds the sim application manager, the machine to sim node mapper, the sim metric mappers, dedup
 * configuration and metric config maps, the sim node manager, the sim purgers, and the sim
 * process store, machine converter, agent cache, account properties, container relations and
 * service availability targets, one shared instance each. Each implementation is also bound under
 * the public interface it extends.
 */
public class SimInternalModule extends AbstractModule {

    @Override
    protected void configure() {
        // The class binding carries the singleton scope. The two interface bindings below link to
        // it, so injecting either interface or the class gives the same instance.
        bind(SimMetricDedupConfig.class).in(Scopes.SINGLETON);
        bind(ISimMetricDedupConfigInternal.class).to(SimMetricDedupConfig.class);
        // The name is fully qualified because this public interface has the same simple name as
        // the package-local one on the line above.
        bind(com.appdynamics.controller.api.sim.metrics.ISimMetricDedupConfigInternal.class).to(SimMetricDedupConfig.class);

        // The same pattern as the dedup config applies here. One instance serves the internal
        // interface, the public interface and direct injection of the class.
        bind(SimApplicationManager.class).in(Scopes.SINGLETON);
        bind(ISimApplicationManagerInternal.class).to(SimApplicationManager.class);
        bind(ISimApplicationManager.class).to(SimApplicationManager.class);

        // Here the scope sits on the interface binding, so every injection of this interface
        // shares one mapper. The application manager and the APM metric mapper receive that
        // instance and share its cache.
        bind(ISimMachineIdToNodeIdMapper.class).to(SimMachineIdToNodeIdMapper.class).in(Scopes.SINGLETON);
        bind(ISimMetricMapperInternal.class).to(SimMetricMapper.class).in(Scopes.SINGLETON);
        bind(IApmMetricToSimMetricMapper.class).to(ApmMetricToSimMetricMapper.class).in(Scopes.SINGLETON);
        bind(SimNodeManager.class).to(SimNodeManagerImpl.class).in(Scopes.SINGLETON);
        bind(ISimMetricConfigMapManager.class).to(SimMetricConfigMapManager.class).in(Scopes.SINGLETON);
        bind(ISimMetricBrowserConfig.class).to(SimMetricBrowserConfig.class).in(Scopes.SINGLETON);

        // The purger managers are bound by interface only, one instance each.
        bind(ISimStaleMachinePurgerManager.class).to(SimStaleMachinePurgerManager.class).in(Scopes.SINGLETON);
        bind(ISimStaleProcessPurgerManager.class).to(SimStaleProcessPurgerManager.class).in(Scopes.SINGLETON);
        bind(ISimUnusedMachineInstancePurgerManager.class).to(SimUnusedMachineInstancePurgerManager.class).in(Scopes.SINGLETON);
        bind(ISimProcessDao.class).to(SimProcessDao.class).in(Scopes.SINGLETON);
        bind(ISimMachineEntityToSimMachineProtoConverter.class).to(SimMachineEntityToSimMachineProtoConverter.class).in(Scopes.SINGLETON);
        bind(ISimAgentCache.class).to(SimAgentCache.class).in(Scopes.SINGLETON);
        bind(ISimAccountPropertiesManager.class).to(SimAccountPropertiesManager.class).in(Scopes.SINGLETON);
        bind(ISimDockerManager.class).to(SimDockerManager.class).in(Scopes.SINGLETON);
        bind(ISamSecurityPrivacyManager.class).to(SamSecurityPrivacyManager.class).in(Scopes.SINGLETON);
    }
}
