/*
 * Declares a wait-and-signal condition, obtained through IAgentLock.newCondition.
 */
package com.fenvetra.ee.util.spi;

public interface IAgentCondition {
    void await() throws InterruptedException;

    void signalAll();
}
