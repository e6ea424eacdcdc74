package com.appdynamics.platform.apm.paging.common;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Base class for sorted sets of 'contained' objects.
 * The sorted set is backed by a tree set.
 *
 * Each contained object carries the entity id alongside its 'sorting key' value.
 * The sorting key value could be something like a name, or another id, or a real value of a stat.
 * It is dependent of the code that extends this to determine whats to be compared.
 *
 * Therefore the 'entityId' which is almost ALWAYS unique across entities, is used to ensure
 * uniqueness in compare operations. Otherwise the TreeSet will consider some entities equivalent
 * and drop them.
 */
public abstract class PageSortedSet<T, E> {

    /**
     * Read by every subclass comparator. When it is false each comparator negates its result,
     * which reverses the full order.
     */
    protected final boolean sortAscending;

    protected PageSortedSet(boolean sortAscending) {
        this.sortAscending = sortAscending;
    }

    /**
     * Subclasses return the same TreeSet field on every call. add, size and both list methods go
     * through it, so a new set per call would lose entries.
     */
    public abstract TreeSet<Container<T, E>> provideTreeSet();

    /**
     * Pairs an entity id with its sort key and an optional entity. The comparators see only this
     * container.
     */
    protected class Container<T, E> {

        long entityId;
        T object;
        E entity;

        /**
         * Leaves entity null, so returnSortedEntities yields null for entries added this way.
         */
        Container(long id, T object) {
            this.entityId = id;
            this.object = object;
        }

        Container(long id, E entity, T object) {
            this.entityId = id;
            this.entity = entity;
            this.object = object;
        }

        protected long getEntityId() {
            return entityId;
        }

        protected E getEntity() {
            return entity;
        }

        protected T getContainedObject() {
            return object;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (other == null) {
                return false;
            }
            if (!Container.class.isAssignableFrom(other.getClass())) {
                return false;
            }
            final Container that = (Container) other;
            // Equality needs both the id and the sort key to match. A null key throws
            // NullPointerException here.
            return entityId == that.entityId && object.equals(that.object);
        }

        @Override
        public int hashCode() {
            int hash = 3;
            hash = 53 * hash + this.object.hashCode();
            // The cast keeps only the low 32 bits of the id, so ids that differ only above bit 31
            // contribute the same value.
            hash = 53 * hash + (int) this.entityId;
            return hash;
        }
    }

    /**
     * Returns false when the comparator reports 0 against an existing entry; the first entry
     * stays.
     */
    public boolean add(long entityId, T object) {
        return provideTreeSet().add(new Container<>(entityId, object));
    }

    public boolean add(long entityId, T value, E entity) {
        return provideTreeSet().add(new Container<>(entityId, entity, value));
    }

    public int size() {
        return provideTreeSet().size();
    }

    /**
     * Entity ids in comparator order. The list is presized to the set's current size.
     */
    public List<Long> returnSortedList() {
        List<Long> sortedKeys = new ArrayList<Long>(size());
        for (Container<T, E> container : provideTreeSet()) {
            sortedKeys.add(container.getEntityId());
        }
        return sortedKeys;
    }

    public List<E> returnSortedEntities() {
        List<E> sortedEntities = new ArrayList<>(size());
        for (Container<T, E> container : provideTreeSet()) {
            sortedEntities.add(container.getEntity());
        }
        return sortedEntities;
    }
}
