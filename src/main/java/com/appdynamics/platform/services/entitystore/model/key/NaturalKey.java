package com.appdynamics.platform.services.entitystore.model.key;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * Represents a point of uniqueness of an entity that is not its entity ID.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public abstract class NaturalKey implements Comparable<NaturalKey>, Serializable{

    public static final String SEPARATOR = ":";

    /**
     * Ordering goes by toString text, so each subclass's toString decides how keys sort.
     */
    @Override
    public final int compareTo(NaturalKey o) {
        return toString().compareTo(o.toString());
    }
}
