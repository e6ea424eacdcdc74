/*
 * Immutable pair of a left-hand entity UUID and a reference to the right-hand entity. The
 * reference's id type is left open, so any EntityReference can be held; nothing is checked for
 * null.
 */
package com.appdynamics.platform.services.entitystore.mappers;

import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

  public class EntityRelMappingWithEntityRef {
    private final UuidEntityId lhsEntityId;
    private final EntityReference<?> rhsEntityRef;

    public EntityRelMappingWithEntityRef(UuidEntityId lhsEntityId, EntityReference<?> rhsEntityRef) {
      this.lhsEntityId = lhsEntityId;
      this.rhsEntityRef = rhsEntityRef;
    }

    public UuidEntityId getLhsEntityId() {
      return lhsEntityId;
    }

    public EntityReference<?> getRhsEntityRef() {
      return rhsEntityRef;
    }
  }
