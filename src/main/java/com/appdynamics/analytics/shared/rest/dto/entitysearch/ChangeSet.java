/*
 * Batches entity changes. Each EntityChange pairs UPSERT or DELETE with a GenericEntity and a
 * timestamp. The list starts empty rather than null, so callers can add to getChanges() straight
 * away. setChanges replaces the whole list and accepts null.
 */
package com.appdynamics.analytics.shared.rest.dto.entitysearch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Entity changes sent to the search index, in the order they happened.
 */
public class ChangeSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<EntityChange> changes = new ArrayList<>();

    public List<EntityChange> getChanges() {
        return changes;
    }

    public void setChanges(List<EntityChange> changes) {
        this.changes = changes;
    }

    public enum Type {
        UPSERT,
        DELETE
    }

    /**
     * One entity written (UPSERT) or removed (DELETE) at timestamp, in epoch millis.
     */
    public static class EntityChange implements Serializable {

        private static final long serialVersionUID = 1L;

        private Type type;
        private GenericEntity entity;
        /**
         * The no-argument constructor leaves type and entity null and timestamp 0. The
         * three-argument one stores its inputs without null checks.
         */
        private long timestamp;

        public EntityChange() {
        }

        public EntityChange(Type type, GenericEntity entity, long timestamp) {
            this.type = type;
            this.entity = entity;
            this.timestamp = timestamp;
        }

        public Type getType() {
            return type;
        }

        public GenericEntity getEntity() {
            return entity;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
