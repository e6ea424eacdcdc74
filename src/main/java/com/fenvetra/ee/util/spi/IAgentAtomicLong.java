package com.fenvetra.ee.util.spi;

/**
 * Has no decrementAndGet; decrementValueAndGet(1) subtracts one and returns the result.
 */
public interface IAgentAtomicLong {

    long get();
    void set(long i);
    public long addAndGet(long increment);
    public long getAndSet(long newValue);
    long incrementAndGet();
    long getAndIncrement();

    /**
     * Subtract the amount given from the current value
     * @param amount The amount to be subtracted from the current value
     * @return The new value
     */
    long decrementValueAndGet(long amount);
    boolean compareAndSet(long expect, long update);
}
