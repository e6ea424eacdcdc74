/*
 * Base of left/right pairs that doubles as a Map.Entry whose key is the left value and whose value
 * is the right. Equality, hashing and text all go through the abstract getters, and the factory
 * returns an ImmutablePair.
 */
package com.appdynamics.eum.client.deps.org.apache.commons.lang3.tuple;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * Two values, left and right; also a map entry with the left value as key. Pairs with equal
 * values are equal.
 */
public abstract class Pair<K, V> implements Map.Entry<K, V>, Serializable {

    private static final long serialVersionUID = 1L;

    public static <K, V> Pair<K, V> of(K left, V right) {
        return new ImmutablePair<K, V>(left, right);
    }

    public abstract K getLeft();

    public abstract V getRight();

    @Override
    public K getKey() {
        return getLeft();
    }

    @Override
    public V getValue() {
        return getRight();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Any Map.Entry with an equal key and value counts as equal, so a pair can equal an entry
        // of a HashMap.
        if (!(other instanceof Map.Entry)) {
            return false;
        }
        Map.Entry<?, ?> entry = (Map.Entry<?, ?>) other;
        return Objects.equals(getKey(), entry.getKey()) && Objects.equals(getValue(), entry.getValue());
    }

    @Override
    public int hashCode() {
        // XOR of the key and value hashes, the hash that Map.Entry specifies, so this pair and an
        // equal entry of another kind hash alike; a pair like (a, a) hashes to 0.
        return Objects.hashCode(getKey()) ^ Objects.hashCode(getValue());
    }

    @Override
    public String toString() {
        return "(" + getLeft() + "," + getRight() + ")";
    }
}
