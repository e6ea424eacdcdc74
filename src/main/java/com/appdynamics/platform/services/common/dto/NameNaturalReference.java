/*
 * An immutable value that Jackson builds from the JSON properties name, type and scopedReference
 * through the annotated constructor, then compares and hashes by all three fields so equal
 * references match as set members or map keys.
 */
package com.appdynamics.platform.services.common.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * Reference to an entity by its name and entity type within the scope of another entity; the
 * plain Java form of CommonModel.NameNaturalReference.
 */
public class NameNaturalReference implements Serializable {

    /**
     * Fixed version number so Java serialization accepts streams written by this same class shape.
     */
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String type;
    private final ObjectReference scopedReference;

    /**
     * Stores arguments as given with no null checks, so any field may be null.
     */
    @JsonCreator
    public NameNaturalReference(@JsonProperty("name") String name, @JsonProperty("type") String type,
                                @JsonProperty("scopedReference") ObjectReference scopedReference) {
        this.name = name;
        this.type = type;
        this.scopedReference = scopedReference;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public ObjectReference getScopedReference() {
        return scopedReference;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means a subclass instance never equals a base instance, keeping
        // equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        NameNaturalReference that = (NameNaturalReference) o;
        return Objects.equals(name, that.name) && Objects.equals(type, that.type)
                && Objects.equals(scopedReference, that.scopedReference);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null fields, matching the null-tolerant Objects.equals comparison
        // above.
        return Objects.hash(name, type, scopedReference);
    }
}
