/*
 * Guice private module that assembles a service's bindings: it installs shared modules, then
 * service-specific ones, exposes each local resource binding, installs a routing proxy for each
 * downstream resource, and binds the service class with its configuration. As a PrivateModule,
 * only keys passed to expose are visible to the enclosing injector. Subclasses supply the service
 * modules, resource classes, configuration class and service class, and may override the
 * common-module getters.
 */
package com.appdynamics.platform.services.common;

import com.appdynamics.platform.identityaccess.IdentityAccessClientModule;
import com.appdynamics.platform.identityaccess.RbacClientConfiguration;
import com.appdynamics.platform.services.common.configuration.BaseServiceConfiguration;
import com.appdynamics.platform.services.common.configuration.ServiceConfigurationModule;
import com.appdynamics.platform.services.common.resources.ServiceExternalResourcesModule;
import com.appdynamics.platform.services.common.routingclient.DynamicRoutingProxyModule;
import com.appdynamics.platform.services.entitygraph.api.EntityGraphResource;
import com.appdynamics.platform.services.entitysearch.api.EntitySearchResource;
import com.appdynamics.platform.services.entitystore.impl.EntityStoreModule;
import com.appdynamics.platform.services.metametadata.MetaMetadataResource;
import com.appdynamics.platform.services.rbac.RbacAdmin;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.PrivateModule;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseServicePrivateModule<C extends BaseServiceConfiguration, S extends BaseService<C>>
        extends PrivateModule {

    protected RbacClientConfiguration rbacClientConfiguration;

    public BaseServicePrivateModule(RbacClientConfiguration rbacClientConfiguration) {
        this.rbacClientConfiguration = rbacClientConfiguration;
    }

    protected List<Module> getCommonModules() {
        List<Module> list = new ArrayList<>();

        // A subclass can override either getter to return null, which leaves that module out of
        // the list instead of installing null.
        Module entityStoreModule = getEntityStoreModule();
        if (entityStoreModule != null) {
            list.add(entityStoreModule);
        }

        Module rbacModule = getRbacClientModule();
        if (rbacModule != null) {
            list.add(rbacModule);
        }

        return list;
    }

    protected Module getRbacClientModule() {
        return new IdentityAccessClientModule(rbacClientConfiguration);
    }

    protected Module getEntityStoreModule() {
        return new EntityStoreModule();
    }

    protected abstract List<Module> getServiceModules();

    public abstract List<Class<?>> getResourceClasses();

    public List<Class<?>> getDownstreamResourceClasses() {
        // Builds a new list on each call, so a subclass override can add to what super returns
        // without changing other calls.
        List<Class<?>> resourceClasses = new ArrayList<>(4);
        resourceClasses.add(MetaMetadataResource.class);
        resourceClasses.add(EntitySearchResource.class);
        resourceClasses.add(EntityGraphResource.class);
        resourceClasses.add(RbacAdmin.class);
        return resourceClasses;
    }

    protected abstract Class<C> getServiceConfigurationClass();

    protected abstract Class<S> getServiceClass();


    @Override
    protected void configure() {
        // install all the common modules first
        for (Module module : getCommonModules()) {
            // Common modules go in before the service modules; a key bound in both sets makes
            // Guice reject the injector.
            install(module);
        }

        // install all the service specific modules
        for (Module module : getServiceModules()) {
            install(module);
        }

        for (Class<?> resourceClass : getResourceClasses()) {
            Key<?> key = DynamicRoutingProxyModule.getLocalResourceKey(resourceClass);
            // Each resource is exposed under the local key from DynamicRoutingProxyModule, so code
            // outside this private module can inject it.
            expose(key);
        }

        for (Class<?> resourceClass : getDownstreamResourceClasses()) {
            // The raw Class cast lets the wildcard type reach the proxy module's typed
            // constructor; one proxy module is installed per downstream resource.
            DynamicRoutingProxyModule proxyModuleForResource = new DynamicRoutingProxyModule((Class) resourceClass);
            install(proxyModuleForResource);
        }

        Class<C> configClass = getServiceConfigurationClass();
        Class<S> serviceClass = getServiceClass();
        // With a null configuration class, no configuration module is installed and the service
        // class is neither bound nor exposed.
        if (configClass != null) {
            install(new ServiceConfigurationModule<>(configClass, serviceClass));
            bind(serviceClass);
            expose(serviceClass);
        }

        // External resources are wired only when this system property is set, and its value is
        // passed on as the configuration location.
        String servicesConfigLocation = System.getProperty("com.appdynamics.mds.services.config.location");
        if (servicesConfigLocation != null) {
            install(new ServiceExternalResourcesModule(servicesConfigLocation, getResourceClasses()));
        }
    }
}
