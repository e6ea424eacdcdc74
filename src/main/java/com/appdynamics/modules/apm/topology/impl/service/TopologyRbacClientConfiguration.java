/*
 * Wraps another RBAC client configuration and passes its settings through, except for two. The
 * accessible-entity config resources are the base ones plus the topology one. The entity predicate
 * resources are replaced by the tier predicate alone. Every other getter asks the wrapped instance
 * again on each call.
 */
package com.appdynamics.modules.apm.topology.impl.service;

import com.appdynamics.modules.apm.topology.impl.rbac.TierEntityPredicateResource;
import com.appdynamics.modules.apm.topology.impl.resource.TopologyAccessibleEntityConfigResourceImpl;
import com.appdynamics.platform.identityaccess.IdentityAccessProcessor;
import com.appdynamics.platform.identityaccess.RbacClientConfiguration;
import com.appdynamics.platform.identityaccess.lifecycle.RbacEntityLifecycleSubscriberConfig;
import com.appdynamics.platform.identityaccess.scope.PermissionScopeEntityPredicateResource;
import com.appdynamics.platform.identityaccess.scope.PermissionScopeEntityResource;
import com.appdynamics.platform.identityaccess.scope.PermissionScopeHandler;
import com.appdynamics.platform.services.rbac.AccessibleEntityConfigResource;
import com.appdynamics.platform.services.rbac.PrincipalPermissionResource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class TopologyRbacClientConfiguration implements RbacClientConfiguration {

  /**
   * Source of every setting this class does not override; a null here fails in the constructor
   * when it is first read.
   */
  private final RbacClientConfiguration baseConfiguration;

  /**
   * Built once in the constructor; the getter returns this same list instance on every call.
   */
  private final Collection<Class<? extends AccessibleEntityConfigResource>>
      accessibleEntityConfigResources;

  public TopologyRbacClientConfiguration(RbacClientConfiguration baseConfiguration) {
    this.baseConfiguration = baseConfiguration;
    // Copying into a new ArrayList lets the add below leave the base configuration's collection
    // unchanged. Example: a base with two classes gives three here, with the topology class last.
    accessibleEntityConfigResources = new ArrayList<>(baseConfiguration.getAccessibleEntityConfigResourceClasses());
    accessibleEntityConfigResources.add(TopologyAccessibleEntityConfigResourceImpl.class);
  }

  @Override
  public Collection<Class<? extends PermissionScopeEntityResource>> getPermissionScopeEntityResourceClasses() {
    return baseConfiguration.getPermissionScopeEntityResourceClasses();
  }

  @Override
  public Collection<Class<? extends PermissionScopeEntityPredicateResource>> getPermissionScopeEntityPredicateResourceClasses() {
    // Ignores the base configuration entirely: the result always holds just the tier predicate
    // resource, and Collections.singleton makes it immutable.
    return Collections.<Class<? extends PermissionScopeEntityPredicateResource>>singleton(TierEntityPredicateResource.class);
  }

  @Override
  public Collection<Class<? extends AccessibleEntityConfigResource>> getAccessibleEntityConfigResourceClasses() {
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
