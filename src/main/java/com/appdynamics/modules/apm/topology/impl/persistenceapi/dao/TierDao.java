/*
 * Tier data access built on the generic EntityDao, keyed by UUID ids and by an application-scoped
 * name natural key. It adds lookups that list the tier ids of an application while skipping a
 * given set of excluded ids.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.dao;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationIdScopedNameNaturalKey;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierEntity;
import com.appdynamics.platform.services.entitystore.dao.EntityDao;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.List;

public interface TierDao extends EntityDao<UuidEntityId, ApplicationIdScopedNameNaturalKey, TierEntity> {

  /**
   * The two overloads differ only in whether a tier type is passed alongside the application
   * reference.
   */
  public List<String> getAllTierIdsWithExclusions(
    String tierType,
    EntityReference<UuidEntityId> applicationEntityReference,
    List<String> tierIdExclusions);

  /**
   * Both the result and the exclusions are lists of id strings rather than UuidEntityId values.
   */
  public List<String> getAllTierIdsWithExclusions(
    EntityReference<UuidEntityId> applicationEntityReference,
    List<String> tierIdExclusions);
}
