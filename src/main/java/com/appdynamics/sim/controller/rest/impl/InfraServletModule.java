package com.appdynamics.sim.controller.rest.impl;

import com.appdynamics.cluster.rest.impl.EventsResource;
import com.appdynamics.cluster.rest.impl.RegistrationResource;
import com.appdynamics.sim.controller.biz.background.ISimBackgroundConfig;
import com.appdynamics.sim.controller.biz.background.SimBackgroundConfig;
import com.appdynamics.sim.controller.biz.machines.ISimMachineFactory;
import com.appdynamics.sim.controller.biz.machines.ISimMachineManager;
import com.appdynamics.sim.controller.biz.machines.SimMachineFactory;
import com.appdynamics.sim.controller.biz.machines.SimMachineManager;
import com.appdynamics.sim.controller.db.machines.ISimMachineDao;
import com.appdynamics.sim.controller.db.machines.SimMachineDao;
import com.appdynamics.sim.controller.rest.impl.app.SimApplicationResource;
import com.appdynamics.sim.controller.rest.impl.applications.ApmNodeHostInfoResource;
import com.appdynamics.sim.controller.rest.impl.cluster.ClusterUserResource;
import com.appdynamics.sim.controller.rest.impl.config.SimAdminConfigResource;
import com.appdynamics.sim.controller.rest.impl.dmm.DynamicMonitoringUserResource;
import com.appdynamics.sim.controller.rest.impl.docker.SimDockerUserResource;
import com.appdynamics.sim.controller.rest.impl.health.SimHealthResource;
import com.appdynamics.sim.controller.rest.impl.machines.SimMachinesUserResource;
import com.appdynamics.sim.controller.rest.impl.metrics.SimHeatmapResource;
import com.appdynamics.sim.controller.rest.impl.metrics.SimMetricConfigMapResource;
import com.appdynamics.sim.controller.rest.impl.metrics.SimMetricDataResource;
import com.appdynamics.sim.controller.rest.impl.metrics.TaggedMetricsDataResource;
import com.appdynamics.sim.controller.rest.impl.node.SimNodeUserResource;
import com.appdynamics.sim.controller.rest.impl.sam.SamTargetsHttpUserResource;
import com.appdynamics.sim.controller.rest.impl.sam.events.SamEventsUserResource;
import com.appdynamics.sim.processes.ui.rest.impl.SimProcessesResource;
import com.appdynamics.voltron.serialization.SimDtoSerializationModule;
import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Scopes;
import com.google.inject.Singleton;
import com.google.inject.servlet.ServletModule;
import com.sun.jersey.api.core.ClassNamesResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.guice.spi.container.servlet.GuiceContainer;
import com.sun.jersey.spi.container.WebApplication;

import java.util.Map;

/**
 * Server and infrastructure monitoring: binds the machine store, the machine factory and manager
 * and the background processing sizes that the infrastructure services and the background task
 * processing are built on, and serves the infrastructure REST resources under {@link #SIM_PATH}
 * (/controller/sim/v2/user/..., the paths the REST UI clients call).
 */
public class InfraServletModule extends ServletModule {

    public static final String SIM_PATH = "/sim";

    /**
     * The resource classes. Their @Path is on the service interfaces, so they are named here. The
     * container builds them through their @Inject constructors.
     */
    private static final ImmutableList<Class<?>> RESOURCES = ImmutableList.<Class<?>>of(
            ApmNodeHostInfoResource.class,
            ClusterUserResource.class,
            DynamicMonitoringUserResource.class,
            EventsResource.class,
            RegistrationResource.class,
            SamEventsUserResource.class,
            SamTargetsHttpUserResource.class,
            SimAdminConfigResource.class,
            SimApplicationResource.class,
            SimDockerUserResource.class,
            SimHealthResource.class,
            SimHeatmapResource.class,
            SimMachinesUserResource.class,
            SimMetricConfigMapResource.class,
            SimMetricDataResource.class,
            SimNodeUserResource.class,
            SimProcessesResource.class,
            TaggedMetricsDataResource.class);

    @Override
    protected void configureServlets() {
        bind(ISimMachineDao.class).to(SimMachineDao.class).in(Scopes.SINGLETON);
        bind(ISimMachineFactory.class).to(SimMachineFactory.class).in(Scopes.SINGLETON);
        bind(ISimMachineManager.class).to(SimMachineManager.class).in(Scopes.SINGLETON);
        bind(ISimBackgroundConfig.class).to(SimBackgroundConfig.class).in(Scopes.SINGLETON);
        // GuiceContainer reads no class names by default: the resource config class makes it read them
        Map<String, String> initParams = ImmutableMap.of(
                "com.sun.jersey.config.property.resourceConfigClass", ClassNamesResourceConfig.class.getName(),
                "com.sun.jersey.config.property.classnames", Joiner.on(' ').join(RESOURCES.stream().map(Class::getName).iterator()),
                "com.sun.jersey.api.json.POJOMappingFeature", "true");
        serve(SIM_PATH + "/*").with(SimGuiceContainer.class, initParams);
    }

    /**
     * A container of its own, so its init parameters do not mix with those of the other Jersey
     * servlets of the injector. Its JSON is read and written with the mapper of the SIM DTOs (Guava
     * types), a provider instance that Jersey prefers to the injector's bound provider class.
     */
    @Singleton
    static class SimGuiceContainer extends GuiceContainer {

        @Inject
        SimGuiceContainer(Injector injector) {
            super(injector);
        }

        @Override
        protected void initiate(ResourceConfig config, WebApplication webApplication) {
            config.getSingletons().add(new JacksonJsonProvider(SimDtoSerializationModule.buildObjectMapper()));
            super.initiate(config, webApplication);
        }
    }
}
