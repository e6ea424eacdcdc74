package com.appdynamics.limits;

import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.Objects;

/**
 * What a default limit applies to: the entities in a state, either in total or per scope entity
 * of a type (for example per application).
 */
public class DefaultLimitReference {

    private final EntityType scopeType;
    private final EntityState state;

    public DefaultLimitReference(EntityState state) {
        this(null, state);
    }

    public DefaultLimitReference(EntityType scopeType, EntityState state) {
        this.scopeType = scopeType;
        this.state = state;
    }

    /**
     * @return the type of the scope entities, null for the total
     */
    public EntityType getScopeType() {
        return scopeType;
    }

    public EntityState getState() {
        return state;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DefaultLimitReference)) {
            return false;
        }
        DefaultLimitReference other = (DefaultLimitReference) o;
        return scopeType == other.scopeType && state == other.state;
    }

    @Override
    public int hashCode() {
        return Objects.hash(scopeType, state);
    }

    @Override
    public String toString() {
        return scopeType == null ? state.toString() : state + " per " + scopeType;
    }
}
