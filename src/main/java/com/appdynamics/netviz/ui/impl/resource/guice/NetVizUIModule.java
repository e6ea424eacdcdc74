package com.appdynamics.netviz.ui.impl.resource.guice;

import com.appdynamics.netviz.ui.impl.resource.aci.APICConfigurationResourceImpl;
import com.appdynamics.netviz.ui.impl.resource.aci.APICEntityMappingResourceImpl;
import com.appdynamics.netviz.ui.impl.resource.aci.APICTenantsResourceImpl;
import com.appdynamics.netviz.ui.impl.resource.agent.NetworkAgentResourceImpl;
import com.appdynamics.netviz.ui.impl.resource.apm.ApmEntityMetricsResourceImpl;
import com.appdynamics.netviz.ui.impl.resource.apm.ApmEntityResourceImpl;
import com.appdynamics.netviz.ui.impl.resource.apm.ApmLinkMetricsResourceImpl;
import com.appdynamics.netviz.ui.impl.resource.apm.ApmLinkResourceImpl;
import com.appdynamics.netviz.ui.impl.resource.flowmap.ApplicationFlowMapResourceImpl;
import com.appdynamics.netviz.ui.impl.resource.flowmap.ApplicationNodeFlowMapResourceImpl;
import com.appdynamics.netviz.ui.impl.resource.flowmap.ComponentFlowMapResourceImpl;
import com.appdynamics.netviz.ui.impl.resource.flowgroup.ComponentUnmappedFlowGroupSummaryResourceImpl;
import com.appdynamics.netviz.ui.impl.resource.flowgroup.FlowGroupMetricsResourceImpl;
import com.appdynamics.netviz.ui.impl.resource.flowgroup.FlowGroupResourceImpl;
import com.appdynamics.netviz.ui.impl.resource.link.NetworkLinkMetricsResourceImpl;
import com.appdynamics.netviz.ui.impl.resource.link.NetworkLinkResourceImpl;
import com.appdynamics.netviz.ui.impl.resource.networkelement.NetworkElementMetricsResourceImpl;
import com.appdynamics.netviz.ui.impl.resource.networkelement.NetworkElementResourceImpl;
import com.appdynamics.netviz.ui.impl.resource.perf.NetVizPerfStatsImpl;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.google.inject.servlet.ServletModule;
import com.sun.jersey.api.core.ClassNamesResourceConfig;
import com.sun.jersey.guice.spi.container.servlet.GuiceContainer;

import java.util.Map;

/**
 * The servlet module of the network visibility UI resources, served under
 * {@link #NETVIZ_UI_PATH} (/controller/netviz/agents, .../netviz/flowgroups, ..., the paths the
 * REST UI clients call).
 */
public class NetVizUIModule extends ServletModule {

    public static final String NETVIZ_UI_PATH = "/netviz";

    /**
     * The resource classes. Their @Path is on the resource interfaces, so they are named here. They
     * are not bound explicitly: the container builds them through their @Inject constructors, and
     * an explicit binding would make every Jersey container of the injector serve them.
     */
    private static final ImmutableList<Class<?>> RESOURCES = ImmutableList.<Class<?>>of(
            APICConfigurationResourceImpl.class,
            APICEntityMappingResourceImpl.class,
            APICTenantsResourceImpl.class,
            ApmEntityMetricsResourceImpl.class,
            ApmEntityResourceImpl.class,
            ApmLinkMetricsResourceImpl.class,
            ApmLinkResourceImpl.class,
            ApplicationFlowMapResourceImpl.class,
            ApplicationNodeFlowMapResourceImpl.class,
            ComponentFlowMapResourceImpl.class,
            ComponentUnmappedFlowGroupSummaryResourceImpl.class,
            FlowGroupMetricsResourceImpl.class,
            FlowGroupResourceImpl.class,
            NetVizPerfStatsImpl.class,
            NetworkAgentResourceImpl.class,
            NetworkElementMetricsResourceImpl.class,
            NetworkElementResourceImpl.class,
            NetworkLinkMetricsResourceImpl.class,
            NetworkLinkResourceImpl.class);

    @Override
    protected void configureServlets() {
        Map<String, String> initParams = ImmutableMap.of(
                "com.sun.jersey.config.property.resourceConfigClass", ClassNamesResourceConfig.class.getName(),
                "com.sun.jersey.config.property.classnames", Joiner.on(' ').join(RESOURCES.stream().map(Class::getName).iterator()),
                "com.sun.jersey.api.json.POJOMappingFeature", "true");
        serve(NETVIZ_UI_PATH + "/*").with(NetVizUiGuiceContainer.class, initParams);
    }

    /**
     * A container of its own, so its init parameters do not mix with those of the other Jersey
     * servlets of the injector.
     */
    @Singleton
    static class NetVizUiGuiceContainer extends GuiceContainer {

        @Inject
        NetVizUiGuiceContainer(Injector injector) {
            super(injector);
        }
    }
}
