package com.appdynamics.limits;

import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import java.util.Objects;

/**
 * What a count and a limit apply to: the entities in a state, either all of them or those under
 * one scope entity (for example the business transactions of one application).
 */
public class LimitReference {

    private final EntityState state;
    private final EntityDefinition scope;

    public LimitReference(EntityState state) {
        this(state, null);
    }

    public LimitReference(EntityState state, EntityDefinition scope) {
        this.state = state;
        this.scope = scope;
    }

    public EntityState getState() {
        return state;
    }

    /**
     * @return the scope entity, null for all entities
     */
    public EntityDefinition getScope() {
        return scope;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LimitReference)) {
            return false;
        }
        LimitReference other = (LimitReference) o;
        return state == other.state && sameScope(scope, other.scope);
    }

    private static boolean sameScope(EntityDefinition a, EntityDefinition b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.getEntityType() == b.getEntityType() && a.getEntityId() == b.getEntityId();
    }

    @Override
    public int hashCode() {
        return scope == null ? Objects.hash(state)
                : Objects.hash(state, scope.getEntityType(), scope.getEntityId());
    }

    @Override
    public String toString() {
        return scope == null ? state.toString()
                : state + " per " + scope.getEntityType() + " " + scope.getEntityId();
    }
}
