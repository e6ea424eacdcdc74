/*
 * Lists the implementation classes that an RBAC client setup is built from. They cover resources
 * for permission scope entities and their predicates, configuration for accessible entities,
 * principal permissions, the permission processor, scope handlers and the entity lifecycle
 * subscriber configuration. Every method returns Class objects rather than instances. The
 * principal permission resource, processor and lifecycle configuration are single classes, while
 * the others are collections.
 */
package com.appdynamics.platform.identityaccess;

import com.appdynamics.platform.identityaccess.lifecycle.RbacEntityLifecycleSubscriberConfig;
import com.appdynamics.platform.identityaccess.scope.PermissionScopeEntityPredicateResource;
import com.appdynamics.platform.identityaccess.scope.PermissionScopeEntityResource;
import com.appdynamics.platform.identityaccess.scope.PermissionScopeHandler;
import com.appdynamics.platform.services.rbac.AccessibleEntityConfigResource;
import com.appdynamics.platform.services.rbac.PrincipalPermissionResource;

import java.util.Collection;

public interface RbacClientConfiguration {
    Collection<Class<? extends PermissionScopeEntityResource>> getPermissionScopeEntityResourceClasses();

    Collection<Class<? extends PermissionScopeEntityPredicateResource>> getPermissionScopeEntityPredicateResourceClasses();

    Collection<Class<? extends AccessibleEntityConfigResource>> getAccessibleEntityConfigResourceClasses();

    Class<? extends PrincipalPermissionResource> getPrincipalPermissionResourceClass();

    Class<? extends IdentityAccessProcessor> getIdentityAccessProcessorClass();

    /**
     * The wildcard lets handlers for different scope types sit in one collection.
     */
    Collection<Class<? extends PermissionScopeHandler<?>>> getPermissionScopeHandlerClasses();

    Class<? extends RbacEntityLifecycleSubscriberConfig> getRbacEntityLifecycleConfigResourceClass();
}
