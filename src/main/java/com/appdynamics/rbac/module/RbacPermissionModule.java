package com.appdynamics.rbac.module;

import com.appdynamics.platform.identityaccess.RbacClientConfiguration;
import com.appdynamics.platform.identityaccess.lifecycle.RbacEntityLifecycleSubscriberConfig;
import com.appdynamics.platform.identityaccess.scope.PermissionScopeEntityPredicateResource;
import com.appdynamics.platform.identityaccess.scope.PermissionScopeEntityResource;
import com.appdynamics.platform.identityaccess.scope.PermissionScopeHandler;
import com.appdynamics.platform.services.rbac.AccessibleEntityConfigResource;
import com.appdynamics.platform.services.rbac.PrincipalPermissionResource;
import com.google.inject.PrivateModule;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * Binds the RBAC permission parts a service lists in its RBAC client configuration: its
 * permission scope handlers, accessible entity config resources and permission scope entity
 * resources as sets, and its principal permission resource and entity lifecycle config when it
 * has them. A subclass binds the handler interfaces the configuration lists to their
 * implementations.
 * <p>
 * A private module, like the RBAC client module of each service: the handlers and their set stay
 * inside it (each service's client module binds its own), and only the resource sets and the
 * principal permission and lifecycle config bindings are exposed.
 */
public class RbacPermissionModule extends PrivateModule {

    private final RbacClientConfiguration rbacClientConfiguration;

    public RbacPermissionModule(RbacClientConfiguration rbacClientConfiguration) {
        this.rbacClientConfiguration = rbacClientConfiguration;
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected void configure() {
        Multibinder<PermissionScopeHandler<?>> handlers =
                Multibinder.newSetBinder(binder(), new TypeLiteral<PermissionScopeHandler<?>>() {});
        for (Class<? extends PermissionScopeHandler<?>> handlerClass : nonNull(rbacClientConfiguration.getPermissionScopeHandlerClasses())) {
            handlers.addBinding().to((Class) handlerClass);
        }

        Multibinder<AccessibleEntityConfigResource> configResources =
                Multibinder.newSetBinder(binder(), AccessibleEntityConfigResource.class);
        for (Class<? extends AccessibleEntityConfigResource> resourceClass : nonNull(rbacClientConfiguration.getAccessibleEntityConfigResourceClasses())) {
            configResources.addBinding().to(resourceClass);
        }
        expose(new TypeLiteral<Set<AccessibleEntityConfigResource>>() {});

        Multibinder<PermissionScopeEntityResource> scopeEntityResources =
                Multibinder.newSetBinder(binder(), PermissionScopeEntityResource.class);
        for (Class<? extends PermissionScopeEntityResource> resourceClass : nonNull(rbacClientConfiguration.getPermissionScopeEntityResourceClasses())) {
            scopeEntityResources.addBinding().to(resourceClass);
        }
        expose(new TypeLiteral<Set<PermissionScopeEntityResource>>() {});

        Multibinder<PermissionScopeEntityPredicateResource> scopePredicateResources =
                Multibinder.newSetBinder(binder(), PermissionScopeEntityPredicateResource.class);
        for (Class<? extends PermissionScopeEntityPredicateResource> resourceClass : nonNull(rbacClientConfiguration.getPermissionScopeEntityPredicateResourceClasses())) {
            scopePredicateResources.addBinding().to(resourceClass);
        }
        expose(new TypeLiteral<Set<PermissionScopeEntityPredicateResource>>() {});

        Class<? extends PrincipalPermissionResource> principalPermissionResourceClass =
                rbacClientConfiguration.getPrincipalPermissionResourceClass();
        if (principalPermissionResourceClass != null) {
            bind(PrincipalPermissionResource.class).to(principalPermissionResourceClass);
            expose(PrincipalPermissionResource.class);
        }
        Class<? extends RbacEntityLifecycleSubscriberConfig> lifecycleConfigClass =
                rbacClientConfiguration.getRbacEntityLifecycleConfigResourceClass();
        if (lifecycleConfigClass != null) {
            bind(RbacEntityLifecycleSubscriberConfig.class).to(lifecycleConfigClass);
            expose(RbacEntityLifecycleSubscriberConfig.class);
        }
    }

    private static <T> Collection<T> nonNull(Collection<T> collection) {
        return collection == null ? Collections.<T>emptyList() : collection;
    }
}
