/*
 * Declares an int counter modeled on AtomicInteger: read, write, increment, decrement, add and
 * compare-and-set, each offered in get-then-change or change-then-get order.
 */
package com.fenvetra.ee.util.spi;

public interface IAgentAtomicInteger {

    int get();

    void set(int i);

    int incrementAndGet();

    int decrementAndGet();

    int addAndGet(int delta);

    int getAndIncrement();

    int getAndDecrement();

    int getAndAdd(int delta);

    int getAndSet(int newValue);

    boolean compareAndSet(int expect, int update);

    int decrementValueAndGet(int delta);
}
