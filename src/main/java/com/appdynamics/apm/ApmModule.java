package com.appdynamics.apm;

import com.appdynamics.apm.agentoperation.AgentOperationService;
import com.appdynamics.apm.agentoperation.AgentOperationServiceImpl;
import com.appdynamics.util.ExpiringMap;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

/**
 * Binds the services of the application performance part that the controller implements.
 */
public class ApmModule extends AbstractModule {

    /**
     * Most backend call ids the backend service remembers as recently resolved.
     */
    private static final long BACKEND_RESOLUTION_MAP_SIZE = 100000L;

    @Override
    protected void configure() {
        bind(AgentOperationService.class).to(AgentOperationServiceImpl.class).in(Singleton.class);
    }

    /**
     * The backend calls resolved within the backend resolution interval (the configuration
     * "backend.config.resolution.interval", in minutes), so that a call is not resolved to another
     * node again before the interval has passed. An interval of 0 disables the map.
     */
    @Provides
    @Named("expiring-map")
    @Singleton
    ExpiringMap<Long> provideBackendResolutionIntervalExpiringMap(IConfigurationManagerInternal configManager) {
        return new ExpiringMap<Long>(BACKEND_RESOLUTION_MAP_SIZE,
                PerfDataUtils.minToMilli(configManager.getBackendConfigResolutionInterval()));
    }
}
