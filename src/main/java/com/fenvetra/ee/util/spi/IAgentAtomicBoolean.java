/*
 * Declares a boolean holder with plain, swapping and compare-and-set access.
 */
package com.fenvetra.ee.util.spi;

public interface IAgentAtomicBoolean {

    void set(boolean value);

    boolean get();

    boolean getAndSet(boolean newValue);

    boolean compareAndSet(boolean expect, boolean update);
}
