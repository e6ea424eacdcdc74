/*
 * Declares a long holder with get, set, and pre- and post-increment and decrement operations.
 */
package com.fenvetra.ee.util.spi;

public interface IAgentVolatileLong {

    public long get();
    public void set(long newValue);
    public long postIncrement();
    public long preIncrement();
    public long postDecrement();
    public long preDecrement();

}
