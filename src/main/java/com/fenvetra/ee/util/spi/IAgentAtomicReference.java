/*
 * Declares a holder for one reference of type V, with get, set and swap.
 */
package com.fenvetra.ee.util.spi;

public interface IAgentAtomicReference<V> {
    V get();
    void set(V val);
    V getAndSet(V newValue);
}
