/*
 * Immutable pair linking a left-hand entity UUID to an EntityShortSummary of the related
 * right-hand entity. It lets relationship results carry summary data instead of only an id;
 * neither field is checked for null.
 */
package com.appdynamics.platform.services.entitystore.mappers;

import com.appdynamics.platform.services.entitystore.model.entity.EntityShortSummary;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

public class EntityRelMappingWithShortSummary {

  private final UuidEntityId lhsEntityId;
  private final EntityShortSummary rhsEntityShortSummary;

  public EntityRelMappingWithShortSummary(UuidEntityId lhsEntityId, EntityShortSummary rhsEntityShortSummary) {
    this.lhsEntityId = lhsEntityId;
    this.rhsEntityShortSummary = rhsEntityShortSummary;
  }

  public UuidEntityId getLhsEntityId() {
    return lhsEntityId;
  }

  public EntityShortSummary getRhsEntityShortSummary() {
    return rhsEntityShortSummary;
  }
}
