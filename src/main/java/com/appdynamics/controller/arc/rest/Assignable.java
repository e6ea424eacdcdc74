package com.appdynamics.controller.arc.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A simple container that can either have a value or be unassigned. Useful when you need to provide contextual reason for the lack of value (the provided value
 * was invalid or domain-wise unassigned).
 */
@ToString
@EqualsAndHashCode
public class Assignable<T> {

    /**
     * Separates an assigned null from no value, which nullableValue alone cannot show.
     */
    private final boolean assigned;
    @JsonProperty
    private final T nullableValue;

    /**
     * One shared raw instance serves every type argument. The cast in unassigned() holds for any U
     * because the instance carries no value.
     */
    private static final Assignable UNASSIGNED = new Assignable();

    private Assignable() {
        this.assigned = false;
        this.nullableValue = null;
    }

    private Assignable(T nullableValue) {
        this.assigned = true;
        this.nullableValue = nullableValue;
    }

    /**
     * Returns if this entity has a value.
     */
    public boolean isAssigned() {
        return assigned;
    }

    /**
     * Returns the value of this entity.
     *
     * @throws IllegalStateException when the value is not assigned.
     */
    public T get() throws IllegalStateException {
        // Throws even though the field is null, so callers must check isAssigned() first.
        Preconditions.checkState(isAssigned(), "Value not assigned");
        return nullableValue;
    }

    /**
     * Returns the shared Assignable instance that is unassigned.
     */
    public static <U> Assignable<U> unassigned() {
        return (Assignable<U>) UNASSIGNED;
    }

    /**
     * Creates a new Assignable instance wrapping the provided value. The value may itself be null.
     */
    public static <U> Assignable<U> of(U nullableValue) {
        // Each call builds a new instance. of(null) is assigned, unlike unassigned().
        return new Assignable<U>(nullableValue);
    }


}
