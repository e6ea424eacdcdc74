package com.appdynamics.platform.services.common.routingclient;

import com.google.inject.AbstractModule;
import com.google.inject.Binding;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Routes calls to a resource interface that another service serves.
 *
 * <p>Every service exposes its own resources under their {@link #getLocalResourceKey local key}
 * (the plain interface key). A service that calls a resource served elsewhere installs this module
 * for it, which binds {@code @DownstreamResource R} to a proxy. The proxy finds the serving
 * implementation when a method is called, not when the injector is built, so services can be
 * installed in any order and a resource that nobody serves only fails when it is actually used
 * (with an {@link IllegalStateException} naming the resource).
 *
 * <p>The module binds nothing under the plain key, so installing it never clashes with the
 * service that serves the resource. Two modules for the same interface are equal, so Guice
 * installs it once per injector (or private module).
 */
public class DynamicRoutingProxyModule<T> extends AbstractModule {

    private final Class<T> resourceClass;

    public DynamicRoutingProxyModule(Class<T> resourceClass) {
        if (resourceClass == null || !resourceClass.isInterface()) {
            throw new IllegalArgumentException("A resource interface is required, got " + resourceClass);
        }
        this.resourceClass = resourceClass;
    }

    /**
     * The key a service binds and exposes its own implementation of a resource under.
     */
    public static <R> Key<R> getLocalResourceKey(Class<R> resourceClass) {
        return Key.get(resourceClass);
    }

    /**
     * The key of the routing proxy this module binds.
     */
    public static <R> Key<R> getRoutedResourceKey(Class<R> resourceClass) {
        return Key.get(resourceClass, DownstreamResource.class);
    }

    public Class<T> getResourceClass() {
        return resourceClass;
    }

    @Override
    protected void configure() {
        bind(getRoutedResourceKey(resourceClass)).toProvider(new RoutingProvider<>(resourceClass)).in(Singleton.class);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DynamicRoutingProxyModule
                && resourceClass.equals(((DynamicRoutingProxyModule<?>) o).resourceClass);
    }

    @Override
    public int hashCode() {
        return resourceClass.hashCode();
    }

    /**
     * Builds the proxy; the injector it gets is the one the binding lives in, which sees its own
     * bindings and those of its parents.
     */
    private static final class RoutingProvider<R> implements Provider<R> {
        private final Class<R> resourceClass;
        private Injector injector;

        RoutingProvider(Class<R> resourceClass) {
            this.resourceClass = resourceClass;
        }

        @Inject
        void setInjector(Injector injector) {
            this.injector = injector;
        }

        @Override
        public R get() {
            RoutingHandler<R> handler = new RoutingHandler<>(resourceClass, injector);
            return resourceClass.cast(Proxy.newProxyInstance(resourceClass.getClassLoader(),
                    new Class<?>[]{resourceClass}, handler));
        }
    }

    private static final class RoutingHandler<R> implements InvocationHandler {
        private final Class<R> resourceClass;
        private final Injector injector;
        private volatile R target;

        RoutingHandler(Class<R> resourceClass, Injector injector) {
            this.resourceClass = resourceClass;
            this.injector = injector;
        }

        private R target() {
            R current = target;
            if (current == null) {
                Binding<R> binding = findBinding();
                if (binding == null) {
                    throw new IllegalStateException("No service serves the resource " + resourceClass.getName());
                }
                current = binding.getProvider().get();
                target = current;
            }
            return current;
        }

        private Binding<R> findBinding() {
            Key<R> key = getLocalResourceKey(resourceClass);
            for (Injector current = injector; current != null; current = current.getParent()) {
                Binding<R> binding = current.getExistingBinding(key);
                if (binding != null) {
                    return binding;
                }
            }
            return null;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "toString":
                        return "RoutingProxy[" + resourceClass.getName() + "]";
                    default:
                        return method.invoke(this, args);
                }
            }
            try {
                return method.invoke(target(), args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
