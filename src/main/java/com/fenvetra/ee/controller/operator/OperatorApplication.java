/*
 * Builds the JAX-RS application for the private operator endpoints. It finds every OperatorTab
 * through ServiceLoader and gathers the resource classes each tab declares. It then creates a
 * Guice child injector of the controller's injector, which exposes the tabs as a Set<OperatorTab>
 * and installs the operator modules. Per-request resources are registered as classes for Jersey to
 * create, and singleton resources are fetched once from the child injector and registered as
 * instances.
 */
package com.fenvetra.ee.controller.operator;

import com.appdynamics.controller.operator.api.OperatorTab;
import com.appdynamics.controller.operator.impl.OperatorModule;
import com.appdynamics.controller.operator.impl.OperatorServletResource;
import com.appdynamics.metric.query.operator.MqsOperatorModule;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.google.inject.multibindings.Multibinder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.ApplicationPath;

import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;

/**
 * Wrapper class for the Operator Apis
 *
 */

@ApplicationPath("/controller/private/operator")
public class OperatorApplication extends ResourceConfig {
    public OperatorApplication() {

        // Get existing controller context; the operator injector is created as its child.
        com.google.inject.Injector controllerContext = GuiceEJBInjectorHolder.getInjector();

        // read the different tab providers.
        List<OperatorTab> tabs = new ArrayList<>();
        // ServiceLoader creates the tabs, not Guice, so the module below can bind them only as
        // ready-made instances.
        ServiceLoader.load(OperatorTab.class).iterator().forEachRemaining(tabs::add);

        // collect the resource classes provided by the tabs
        Set<Class<?>> classResources = new HashSet<>();
        // Using sets means a resource class declared by more than one tab is registered only once.
        Set<Class<?>> singletonResources = new HashSet<>();
        tabs.forEach(tab -> {
            classResources.addAll(tab.getResources());
            singletonResources.addAll(tab.getSingletonResources());
        });

        AbstractModule defaultModule = new AbstractModule() {
            @Override
            protected void configure() {
                Multibinder<OperatorTab> multibinder = Multibinder.newSetBinder(binder(), OperatorTab.class);
                tabs.forEach(tab -> multibinder.addBinding().toInstance(tab));
                install(new OperatorModule());
                install(new MqsOperatorModule());
            }
        };

        singletonResources.add(OperatorServletResource.class);

        // The singleton resources come from this child injector, so they can depend on controller
        // bindings and on the operator modules. The injector has to exist before the instance
        // mapping below.
        Injector context = controllerContext.createChildInjector(defaultModule);
        registerClasses(classResources);
        registerInstances(singletonResources.stream().map(context::getInstance).collect(Collectors.toSet()));
        register(JacksonFeature.class);
        register(OperatorServletFilter.class);

    }

}
