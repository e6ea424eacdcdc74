package com.appdynamics.platform.identityaccess.scope;

import com.appdynamics.platform.services.rbac.dto.AccessManagement;

import java.util.Set;

/**
 * The handler of translating Permission info into Entity ids.
 *
 * @param <T> The target entity type. e.g.  Application, Agent, BT, BTA, Alarm, etc.
 */
public interface PermissionScopeHandler<T> {

  /**
   * Marker value meaning all entities are allowed.
   */
  String ALLOW_ALL_ENTITIES = "ALL";

  /**
   * Handle the permission and return the entity Ids for this scope.
   *
   * @param perm permission
   * @return entity Ids for the scope
   */
  Set<String> handle(AccessManagement.Permission perm) throws Exception;

  /**
   * Get the supported scope.
   *
   * @return scope
   */
  AccessManagement.Permission.ScopeType getScopeType();

  /**
   * Get the scope String value for the given entity.
   *
   * @param entity entity
   * @return scope value
   */
  String generateScope(T entity);

}
