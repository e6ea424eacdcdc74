/*
 * An SLF4J Marker that carries an unmodifiable set of entity definitions. Equality and hash code
 * rest on that set alone, so two markers for the same entities are equal whatever references they
 * hold. The Builder collects entities in insertion order without duplicates. build copies them, so
 * later marks on the builder do not change markers already built. References to child markers live
 * in a copy-on-write list, and add refuses any marker that would create a cycle.
 */
package com.appdynamics.alerting.logging;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Marker;

/**
 * Marks a log call with the entities it is about, so that the log level configured for one of
 * those entities applies and the entities are added to the message.
 */
public class EntityContextMarker implements Marker {

    /**
     * Needed because SLF4J's Marker extends Serializable.
     */
    private static final long serialVersionUID = 1L;

    public static final String NAME = "ENTITY_CONTEXT";

    private final Set<EntityDefinition> markedEntities;
    /**
     * A copy-on-write list lets contains iterate over the references while other threads add or
     * remove markers.
     */
    private final List<Marker> references = new CopyOnWriteArrayList<>();

    private EntityContextMarker(Set<EntityDefinition> markedEntities) {
        this.markedEntities = Collections.unmodifiableSet(markedEntities);
    }

    public Set<EntityDefinition> getMarkedEntities() {
        return markedEntities;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void add(Marker reference) {
        if (reference == null) {
            throw new IllegalArgumentException("A null marker cannot be added");
        }
        // Skips this marker itself and any marker that already contains this one, since either
        // would form a cycle and make contains recurse forever. Also skips duplicates. All of
        // these checks use equals, so a different marker for the same entities counts as this one.
        if (reference != this && !reference.contains(this) && !references.contains(reference)) {
            references.add(reference);
        }
    }

    @Override
    public boolean remove(Marker reference) {
        return references.remove(reference);
    }

    @Override
    @Deprecated
    public boolean hasChildren() {
        return hasReferences();
    }

    @Override
    public boolean hasReferences() {
        return !references.isEmpty();
    }

    @Override
    public Iterator<Marker> iterator() {
        // Iterates over a snapshot copy, so changes made during the iteration do not show up in
        // it.
        return new ArrayList<>(references).iterator();
    }

    @Override
    public boolean contains(Marker other) {
        if (other == null) {
            throw new IllegalArgumentException("Other cannot be null");
        }
        // Matching is by equals, so any marker for the same entity set matches, not only this
        // instance.
        if (this.equals(other)) {
            return true;
        }
        for (Marker reference : references) {
            if (reference.contains(other)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean contains(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Other cannot be null");
        }
        // Any EntityContextMarker matches the name ENTITY_CONTEXT, whatever entities it carries.
        if (NAME.equals(name)) {
            return true;
        }
        for (Marker reference : references) {
            if (reference.contains(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EntityContextMarker)) {
            return false;
        }
        return markedEntities.equals(((EntityContextMarker) obj).markedEntities);
    }

    @Override
    public int hashCode() {
        return markedEntities.hashCode();
    }

    @Override
    public String toString() {
        // Renders as the name followed by the set, for example ENTITY_CONTEXT followed by the
        // bracketed list of entities.
        return NAME + markedEntities;
    }

    /**
     * Collects the entities to mark. A health rule or an event reactor marks itself and its
     * application.
     */
    public static class Builder {

        /**
         * A LinkedHashSet keeps the marking order and drops entities that are equal to one already
         * marked.
         */
        private final Set<EntityDefinition> entities = new LinkedHashSet<>();

        public Builder mark(EntityType entityType, long entityId) {
            entities.add(new EntityDefinition(entityType, entityId));
            return this;
        }

        public Builder mark(PolicyTemplate healthRule) {
            // A null health rule adds nothing. Otherwise two entities are marked: health rule 7 in
            // application 3 becomes a POLICY entity with id 7 and an APPLICATION entity with id 3.
            if (healthRule != null) {
                mark(EntityType.POLICY, healthRule.getId());
                mark(EntityType.APPLICATION, healthRule.getApplicationId());
            }
            return this;
        }

        public Builder mark(EventReactor eventReactor) {
            // A null reactor adds nothing. Otherwise the reactor is marked as EVENT_REACTOR,
            // together with its application.
            if (eventReactor != null) {
                mark(EntityType.EVENT_REACTOR, eventReactor.getId());
                mark(EntityType.APPLICATION, eventReactor.getApplicationId());
            }
            return this;
        }

        public EntityContextMarker build() {
            // Each build copies the set, so the marker does not change when the builder is marked
            // again.
            return new EntityContextMarker(new LinkedHashSet<>(entities));
        }
    }
}
