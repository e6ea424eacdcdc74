package com.appdynamics.rbac.module;

import com.appdynamics.platform.identityaccess.RbacClientConfiguration;
import com.appdynamics.platform.identityaccess.lifecycle.RbacEntityLifecycleSubscriberConfig;
import com.appdynamics.platform.identityaccess.scope.PermissionScopeEntityPredicateResource;
import com.appdynamics.platform.identityaccess.scope.PermissionScopeEntityResource;
import com.appdynamics.platform.identityaccess.scope.PermissionScopeHandler;
import com.appdynamics.platform.services.rbac.AccessibleEntityConfigResource;
import com.appdynamics.platform.services.rbac.PrincipalPermissionResource;
import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;

import java.util.Collection;
import java.util.Collections;

/**
 * Binds the RBAC permission parts a service lists in its RBAC client configuration: its
 * permission scope handlers, accessible entity config resources and permission scope entity
 * resources as sets, and its principal permission resource and entity lifecycle config when it
 * has them. A subclass binds the handler interfaces the configuration lists to their
 * implementations.
 */
public class RbacPermissionModule extends AbstractModule {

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

        Multibinder<PermissionScopeEntityResource> scopeEntityResources =
                Multibinder.newSetBinder(binder(), PermissionScopeEntityResource.class);
        for (Class<? extends PermissionScopeEntityResource> resourceClass : nonNull(rbacClientConfiguration.getPermissionScopeEntityResourceClasses())) {
            scopeEntityResources.addBinding().to(resourceClass);
        }

        Multibinder<PermissionScopeEntityPredicateResource> scopePredicateResources =
                Multibinder.newSetBinder(binder(), PermissionScopeEntityPredicateResource.class);
        for (Class<? extends PermissionScopeEntityPredicateResource> resourceClass : nonNull(rbacClientConfiguration.getPermissionScopeEntityPredicateResourceClasses())) {
            scopePredicateResources.addBinding().to(resourceClass);
        }

        Class<? extends PrincipalPermissionResource> principalPermissionResourceClass =
                rbacClientConfiguration.getPrincipalPermissionResourceClass();
        if (principalPermissionResourceClass != null) {
            bind(PrincipalPermissionResource.class).to(principalPermissionResourceClass);
        }
        Class<? extends RbacEntityLifecycleSubscriberConfig> lifecycleConfigClass =
                rbacClientConfiguration.getRbacEntityLifecycleConfigResourceClass();
        if (lifecycleConfigClass != null) {
            bind(RbacEntityLifecycleSubscriberConfig.class).to(lifecycleConfigClass);
        }
    }

    private static <T> Collection<T> nonNull(Collection<T> collection) {
        return collection == null ? Collections.<T>emptyList() : collection;
    }
}
