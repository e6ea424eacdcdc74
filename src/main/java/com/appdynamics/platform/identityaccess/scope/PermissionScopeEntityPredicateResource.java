package com.appdynamics.platform.identityaccess.scope;

import com.appdynamics.platform.services.rbac.AccessibleEntityType;

import java.util.Set;

/**
 * Scope predicate based approach. This should be returned from Entity DAO.
 */
public interface PermissionScopeEntityPredicateResource {

  /**
   * Get the entity Ids from the DAO based on the predicate value.
   *
   * @param scopeValue scope value
   * @return entity Id
   */
  Set<String> getEntityIdsByPredicate(String scopeValue) throws Exception;


  /**
   * Get the accessible entity type of the resource.
   *
   * @return accessible type
   */
  AccessibleEntityType getAccessibleEntityType();

}
