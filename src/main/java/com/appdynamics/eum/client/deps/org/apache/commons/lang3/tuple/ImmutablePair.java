/*
 * Holds two values fixed at construction and exposes them both through the Pair getters and as
 * public final fields. The static factory and the constructor build the same object, and the
 * Map.Entry setter always throws.
 */
package com.appdynamics.eum.client.deps.org.apache.commons.lang3.tuple;

/**
 * A pair whose values cannot be changed.
 */
public class ImmutablePair<K, V> extends Pair<K, V> {

    private static final long serialVersionUID = 1L;

    public final K left;
    public final V right;

    public ImmutablePair(K left, V right) {
        this.left = left;
        this.right = right;
    }

    public static <K, V> ImmutablePair<K, V> of(K left, V right) {
        return new ImmutablePair<K, V>(left, right);
    }

    @Override
    public K getLeft() {
        return left;
    }

    @Override
    public V getRight() {
        return right;
    }

    /**
     * @throws UnsupportedOperationException always, the pair cannot be changed
     */
    @Override
    public V setValue(V value) {
        // Throws on every call, since both fields are final.
        throw new UnsupportedOperationException("An immutable pair cannot be changed");
    }
}
