/*
 * Wraps another RBAC client configuration and passes every lookup through to it, except for two.
 * The accessible-entity resource list is the base list, copied once at construction, with the
 * config service's own resource class appended. The predicate-resource lookup is answered here
 * rather than delegated. ConfigurationServiceModule builds one of these around the configuration
 * it is handed, so the config service sees the base settings plus its extra entity resource.
 */
package com.appdynamics.platform.services.configuration.impl.service;

import com.appdynamics.platform.identityaccess.IdentityAccessProcessor;
import com.appdynamics.platform.identityaccess.RbacClientConfiguration;
import com.appdynamics.platform.identityaccess.lifecycle.RbacEntityLifecycleSubscriberConfig;
import com.appdynamics.platform.identityaccess.scope.PermissionScopeEntityPredicateResource;
import com.appdynamics.platform.identityaccess.scope.PermissionScopeEntityResource;
import com.appdynamics.platform.identityaccess.scope.PermissionScopeHandler;
import com.appdynamics.platform.services.configuration.impl.resource.ConfigServiceAccessibleEntityResourceImpl;
import com.appdynamics.platform.services.rbac.AccessibleEntityConfigResource;
import com.appdynamics.platform.services.rbac.PrincipalPermissionResource;

import java.util.ArrayList;
import java.util.Collection;

public class ConfigServiceRbacClientConfiguration implements RbacClientConfiguration {
    /**
     * The wrapped configuration that answers every lookup not overridden here.
     */
    private final RbacClientConfiguration baseConfiguration;
    /**
     * Own copy of the base list, so changes made to the base list after construction do not appear
     * here.
     */
    private final Collection<Class<? extends AccessibleEntityConfigResource>> accessibleEntityConfigResources;

    public ConfigServiceRbacClientConfiguration(RbacClientConfiguration baseConfiguration) {
        this.baseConfiguration = baseConfiguration;
        // Copying into a new ArrayList lets the add below succeed even when the base returns an
        // immutable collection, and it leaves the base's collection untouched.
        this.accessibleEntityConfigResources = new ArrayList<>(baseConfiguration.getAccessibleEntityConfigResourceClasses());
        this.accessibleEntityConfigResources.add(ConfigServiceAccessibleEntityResourceImpl.class);
    }

    @Override
    public Collection<Class<? extends PermissionScopeEntityResource>> getPermissionScopeEntityResourceClasses() {
        return baseConfiguration.getPermissionScopeEntityResourceClasses();
    }

    @Override
    public Collection<Class<? extends PermissionScopeEntityPredicateResource>> getPermissionScopeEntityPredicateResourceClasses() {
        return null;
    }

    @Override
    public Collection<Class<? extends AccessibleEntityConfigResource>> getAccessibleEntityConfigResourceClasses() {
        // Returns the internal list itself, so a caller that changes it also changes what later
        // calls return.
        return accessibleEntityConfigResources;
    }

    @Override
    public Class<? extends PrincipalPermissionResource> getPrincipalPermissionResourceClass() {
        return baseConfiguration.getPrincipalPermissionResourceClass();
    }

    @Override
    public Class<? extends IdentityAccessProcessor> getIdentityAccessProcessorClass() {
        return baseConfiguration.getIdentityAccessProcessorClass();
    }

    @Override
    public Collection<Class<? extends PermissionScopeHandler<?>>> getPermissionScopeHandlerClasses() {
        return baseConfiguration.getPermissionScopeHandlerClasses();
    }

    @Override
    public Class<? extends RbacEntityLifecycleSubscriberConfig> getRbacEntityLifecycleConfigResourceClass() {
        return baseConfiguration.getRbacEntityLifecycleConfigResourceClass();
    }
}
