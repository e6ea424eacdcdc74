/*
 * Stores the parts of a dotted name as an immutable list and prints them joined with dots, so
 * parts a and b print as a.b.
 */
package com.appdynamics.analytics.framework.adql.parser.node;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * A dotted name, such as an alias or a nested field path.
 */
public class QualifiedName {

    private final List<String> parts;

    private QualifiedName(List<String> parts) {
        // Guava's copy rejects null parts with a NullPointerException.
        this.parts = ImmutableList.copyOf(parts);
    }

    public static QualifiedName singleName(String name) {
        return new QualifiedName(ImmutableList.of(name));
    }

    public static QualifiedName of(List<String> parts) {
        return new QualifiedName(parts);
    }

    public List<String> getParts() {
        return parts;
    }

    @Override
    public String toString() {
        return String.join(".", parts);
    }
}
