package com.appdynamics.platform.identityaccess.scope;

import com.appdynamics.platform.services.rbac.dto.AccessManagement;

import java.util.Set;

/**
 * ELC approach.
 * For example, Alarms should have a evaluatePermissionScope to give me the accessible Alarm Ids.
 */
public interface PermissionScopeEntityResource {

  /**
   * Evaluate the permission to get the accessible resource.
   *
   * @param permission permission
   * @return entityIds
   */
  Set<String> evaluatePermissionScope(AccessManagement.Permission permission);

  /**
   * Get all accessible entities type id.
   *
   * @return resource type id
   */
  Set<String> getAccessibleEntityTypeIds();
}
