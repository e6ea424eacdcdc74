package com.appdynamics.util;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock taken on an entity key, handed back to EntityLockHelper.unlock.
 *
 * @param <K> the key type
 */
public class EntityLockDetails<K> {

    private final K uniqueKey;
    private final ReentrantLock lock;

    public EntityLockDetails(K uniqueKey, ReentrantLock lock) {
        this.uniqueKey = uniqueKey;
        this.lock = lock;
    }

    public K getUniqueKey() {
        return uniqueKey;
    }

    public ReentrantLock getLock() {
        return lock;
    }

    @Override
    public String toString() {
        return "EntityLockDetails{uniqueKey=" + uniqueKey + "}";
    }
}
