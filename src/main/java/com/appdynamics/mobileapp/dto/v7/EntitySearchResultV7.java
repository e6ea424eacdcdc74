/*
 * One search hit: an entity type, display text, an entity id and a map of context values keyed by
 * EntitySearchContextKeyV7. The context map is stored and returned as the caller's own reference,
 * so edits through getContext change this result. The display text and id can be set but not read
 * back here.
 */
package com.appdynamics.mobileapp.dto.v7;

import com.appdynamics.mobileapp.dto.v1.EntityTypeV1;
import java.io.Serializable;

public class EntitySearchResultV7 implements Serializable {

    private static final long serialVersionUID = 1L;

    private EntityTypeV1 entityType;

    private java.util.Map<EntitySearchContextKeyV7, String> context;

    private String displayText;
    private long entityId;

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    public java.util.Map<EntitySearchContextKeyV7, String> getContext() {
        return context;
    }

    public void setContext(java.util.Map<EntitySearchContextKeyV7, String> context) {
        this.context = context;
    }

    public EntityTypeV1 getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityTypeV1 entityType) {
        this.entityType = entityType;
    }
}
