package com.appdynamics.util;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.locks.ReentrantLock;

import javax.validation.constraints.NotNull;

public final class EntityLockHelperImpl<K> implements EntityLockHelper<K> {
    /**
     * One ReentrantLock per key, created on first use. A key is dropped only once nothing
     * references its lock any more, so a held or awaited lock is never replaced.
     */
    private final LoadingCache<K, ReentrantLock> lockCache = CacheBuilder.newBuilder()
            .weakValues()
            .build(new CacheLoader<K, ReentrantLock>() {
                @Override
                public ReentrantLock load(@NotNull K key) {
                    return new ReentrantLock();
                }
            });

    @Override
    public EntityLockDetails<K> lock(K uniqueKey) throws InterruptedException, ExecutionException {
        ReentrantLock lockFromMap = lockCache.get(uniqueKey);
        // Blocks until the lock is held. An interrupt while waiting throws InterruptedException
        // without taking the lock.
        lockFromMap.lockInterruptibly();

        return new EntityLockDetails<>(uniqueKey, lockFromMap);
    }

    @Override
    public void unlock(EntityLockDetails<K> lockDetails) {
        // ReentrantLock requires the same thread that locked it; any other thread gets
        // IllegalMonitorStateException.
        lockDetails.getLock().unlock();
    }
}
