/*
 * Default RbacClientConfiguration: it returns empty resource class lists and nulls, lists only the
 * entity references scope handler, and gives the processor class chosen at construction.
 * Subclasses override the getters they need, and IdentityAccessClientModule reads them when it
 * binds handlers and builds the client.
 */
package com.appdynamics.platform.identityaccess;

import com.appdynamics.platform.identityaccess.lifecycle.RbacEntityLifecycleSubscriberConfig;
import com.appdynamics.platform.identityaccess.scope.EntityReferencesScopeHandler;
import com.appdynamics.platform.identityaccess.scope.PermissionScopeEntityPredicateResource;
import com.appdynamics.platform.identityaccess.scope.PermissionScopeEntityResource;
import com.appdynamics.platform.identityaccess.scope.PermissionScopeHandler;
import com.appdynamics.platform.services.rbac.AccessibleEntityConfigResource;
import com.appdynamics.platform.services.rbac.PrincipalPermissionResource;

import java.util.ArrayList;
import java.util.Collection;

/**
 * RBAC client configuration of a service without resources of its own: it evaluates entity id
 * scopes, and uses the given identity access processor when there is one.
 */
public class BaseRbacClientConfiguration implements RbacClientConfiguration {

    /**
     * Null when built with the no-argument constructor; IdentityAccessClientModule then gives the
     * client no processor, and every check passes.
     */
    private final Class<? extends IdentityAccessProcessor> identityAccessProcessorClass;

    public BaseRbacClientConfiguration() {
        this(null);
    }

    public BaseRbacClientConfiguration(Class<? extends IdentityAccessProcessor> identityAccessProcessorClass) {
        this.identityAccessProcessorClass = identityAccessProcessorClass;
    }

    @Override
    public Collection<Class<? extends PermissionScopeEntityResource>> getPermissionScopeEntityResourceClasses() {
        // A new empty list on every call, so a caller that adds to it changes no other caller's
        // list; the two getters below behave the same way.
        return new ArrayList<>();
    }

    @Override
    public Collection<Class<? extends PermissionScopeEntityPredicateResource>> getPermissionScopeEntityPredicateResourceClasses() {
        return new ArrayList<>();
    }

    @Override
    public Collection<Class<? extends AccessibleEntityConfigResource>> getAccessibleEntityConfigResourceClasses() {
        return new ArrayList<>();
    }

    @Override
    public Class<? extends PrincipalPermissionResource> getPrincipalPermissionResourceClass() {
        // Null stands for no principal permission resource class.
        return null;
    }

    @Override
    public Class<? extends IdentityAccessProcessor> getIdentityAccessProcessorClass() {
        return identityAccessProcessorClass;
    }

    /**
     * A new, modifiable collection holding the entity id scope handler, to which subclasses add
     * their own handlers.
     */
    @Override
    public Collection<Class<? extends PermissionScopeHandler<?>>> getPermissionScopeHandlerClasses() {
        // Built anew per call, so a subclass can add its handlers to the result of super without
        // the additions carrying into later calls.
        Collection<Class<? extends PermissionScopeHandler<?>>> handlerClasses = new ArrayList<>();
        handlerClasses.add(EntityReferencesScopeHandler.class);
        return handlerClasses;
    }

    @Override
    public Class<? extends RbacEntityLifecycleSubscriberConfig> getRbacEntityLifecycleConfigResourceClass() {
        // Null means no entity lifecycle subscriber config class.
        return null;
    }
}
