/*
 * Contract for per-key locking: lock returns details that unlock later releases.
 */
package com.appdynamics.util;

import java.util.concurrent.ExecutionException;

public interface EntityLockHelper<K> {
    EntityLockDetails<K> lock(K uniqueKey) throws InterruptedException, ExecutionException;
    void unlock(EntityLockDetails<K> lockDetails);
}
