/*
 * Declares a lock with acquire and release, plus a factory for its conditions.
 */
package com.fenvetra.ee.util.spi;

public interface IAgentLock {

    void acquireLock();

    void unlock();

    IAgentCondition newCondition();
}
