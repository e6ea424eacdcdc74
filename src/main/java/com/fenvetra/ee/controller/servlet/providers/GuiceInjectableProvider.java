package com.fenvetra.ee.controller.servlet.providers;

import java.lang.reflect.Type;

import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.inject.ConfigurationException;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.sun.jersey.core.spi.component.ComponentContext;
import com.sun.jersey.core.spi.component.ComponentScope;
import com.sun.jersey.spi.inject.Injectable;
import com.sun.jersey.spi.inject.InjectableProvider;

/**
 * Hands the objects of the application's Guice injector (the one StartupContextListener builds) to the
 * Jersey 1 resources that take them through @Context, for the types that Jersey and the EJB providers
 * do not supply themselves. The container's own types (javax.*: requests, servlet objects, data sources) are
 * left to Jersey and the EJB providers.
 */
@Provider
public class GuiceInjectableProvider implements InjectableProvider<Context, Type> {

    @Override
    public ComponentScope getScope() {
        return ComponentScope.Singleton;
    }

    @Override
    public Injectable<Object> getInjectable(ComponentContext ic, Context a, Type c) {
        if (!(c instanceof Class) || ((Class<?>) c).getName().startsWith("javax.")
                || !GuiceEJBInjectorHolder.isInitialized()) {
            return null;
        }
        final Injector injector = GuiceEJBInjectorHolder.getInjector();
        final Key<?> key = Key.get((Class<?>) c);
        try {
            injector.getBinding(key);
        } catch (ConfigurationException e) {
            return null;
        }
        return () -> injector.getInstance(key);
    }
}
