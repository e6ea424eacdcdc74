package com.appdynamics.netviz.ui.impl.resource.guice;

import com.appdynamics.netviz.ui.impl.resource.flowmap.ApplicationFlowMapResourceImpl;
import com.appdynamics.netviz.ui.impl.resource.flowmap.ApplicationNodeFlowMapResourceImpl;
import com.appdynamics.netviz.ui.impl.resource.flowmap.ComponentFlowMapResourceImpl;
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
 * {@link #NETVIZ_UI_PATH} (/controller/restui/netviz/appflowmap, .../netviz/nodeflowmap, ...).
 */
public class NetVizUIModule extends ServletModule {

    public static final String NETVIZ_UI_PATH = "/restui/netviz";

    /**
     * The flow map resources. Their @Path is on the resource interfaces, so they are named here
     * rather than found by package scanning, and built by the container through the injector.
     */
    private static final ImmutableList<Class<?>> RESOURCES = ImmutableList.<Class<?>>of(
            ApplicationFlowMapResourceImpl.class,
            ApplicationNodeFlowMapResourceImpl.class,
            ComponentFlowMapResourceImpl.class);

    @Override
    protected void configureServlets() {
        // The container reads the class names only with a resource config class named; without one
        // it serves nothing but the injector's bound resources.
        Map<String, String> initParams = ImmutableMap.of(
                "com.sun.jersey.config.property.resourceConfigClass", ClassNamesResourceConfig.class.getName(),
                "com.sun.jersey.config.property.classnames", Joiner.on(' ').join(RESOURCES.stream().map(Class::getName).iterator()),
                "com.sun.jersey.api.json.POJOMappingFeature", "true");
        serve(NETVIZ_UI_PATH + "/*").with(NetVizUIGuiceContainer.class, initParams);
    }

    /**
     * A container of its own, so its init parameters do not mix with those of the other Jersey
     * servlets of the injector.
     */
    @Singleton
    static class NetVizUIGuiceContainer extends GuiceContainer {

        @Inject
        NetVizUIGuiceContainer(Injector injector) {
            super(injector);
        }
    }
}
