/*
 * Describes one entity found by a search: its EntityType, a numeric id, the text to show and an
 * optional map of context strings keyed by EntitySearchContextKey. The three-argument constructor
 * leaves the context map null, while the four-argument one stores the given map. Every field also
 * has a plain setter, and toString prints all four fields.
 */
package com.appdynamics.ui.api.platform.entitysearch;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.Map;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EntitySearchResult {
    private EntityType entityType;

    private long entityId;

    private String displayText;

    private Map<EntitySearchContextKey, String> context;

    /**
     * Context stays null with this constructor, so callers of getContext must allow for null; the
     * parameter named entityUUID is stored in entityId.
     */
    public EntitySearchResult(EntityType entityType, long entityUUID, String displayText) {
        this.entityType = entityType;
        this.entityId = entityUUID;
        this.displayText = displayText;
    }

    /**
     * Stores the map reference itself rather than a copy, so later changes to the caller's map
     * show through getContext.
     */
    public EntitySearchResult(EntityType entityType, long entityId, String displayText, Map<EntitySearchContextKey, String> context) {
        this.entityType = entityType;
        this.entityId = entityId;
        this.displayText = displayText;
        this.context = context;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public long getEntityId() {
        return entityId;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public Map<EntitySearchContextKey, String> getContext() {
        return context;
    }

    public void setContext(Map<EntitySearchContextKey, String> context) {
        this.context = context;
    }

    @Override
    public String toString() {
        // Wraps displayText in single quotes; a null displayText or context is printed as the word
        // null by string concatenation.
        return "EntitySearchResult{" +
                "entityType=" + entityType +
                ", entityId=" + entityId +
                ", displayText='" + displayText + '\'' +
                ", context=" + context +
                '}';
    }
}
