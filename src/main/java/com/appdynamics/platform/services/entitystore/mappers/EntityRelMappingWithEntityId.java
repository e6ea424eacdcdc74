/*
 * Immutable pair holding two UUID entity ids, a left-hand entity and a right-hand entity, as one
 * relationship mapping row; neither id is checked for null.
 */
package com.appdynamics.platform.services.entitystore.mappers;

import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

public class EntityRelMappingWithEntityId {

  private final UuidEntityId lhsEntityId;
  private final UuidEntityId rhsEntityId;

  public EntityRelMappingWithEntityId(UuidEntityId lhsEntityId, UuidEntityId rhsEntityId) {
    this.lhsEntityId = lhsEntityId;
    this.rhsEntityId = rhsEntityId;
  }

  public UuidEntityId getLhsEntityId() {
    return lhsEntityId;
  }

  public UuidEntityId getRhsEntityId() {
    return rhsEntityId;
  }
}
