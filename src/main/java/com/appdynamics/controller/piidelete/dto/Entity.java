/*
 * Pairs an entity type with the ids to match; EventQuery.buildAffected turns each entity with a
 * non-empty id list into one join and skips the rest.
 */
package com.appdynamics.controller.piidelete.dto;

import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.ArrayList;
import java.util.List;

/**
 * Entities of one type whose data a PII delete searches.
 */
public class Entity {

    private EntityType type;
    private List<Long> ids = new ArrayList<>();

    public EntityType getType() {
        return type;
    }

    public void setType(EntityType type) {
        this.type = type;
    }

    public List<Long> getIds() {
        return ids;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }

    @Override
    public String toString() {
        // The type's own text is followed by the list's, so a type X with ids 10 and 12 prints as
        // X[10, 12].
        return type + ids.toString();
    }
}
