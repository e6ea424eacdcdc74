package com.appdynamics.common.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One lock per key, held only while some thread uses it: a key's lock is dropped again once no
 * thread holds or waits for it, so the set of keys can grow without bound.
 *
 * @param <K> the key type
 */
public class TransientLocks<K> {

    private final ConcurrentMap<K, CountedLock> locks = new ConcurrentHashMap<>();

    /**
     * Runs the action while holding the lock of the key. Runtime exceptions of the action are
     * rethrown as they are, checked ones wrapped in a RuntimeException.
     */
    public <T> T lockAndPerform(K key, Callable<T> action) {
        CountedLock lock = acquire(key);
        lock.lock.lock();
        try {
            return action.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            lock.lock.unlock();
            release(key);
        }
    }

    private CountedLock acquire(K key) {
        return locks.compute(key, (k, existing) -> {
            CountedLock lock = (existing == null) ? new CountedLock() : existing;
            lock.users++;
            return lock;
        });
    }

    private void release(K key) {
        locks.computeIfPresent(key, (k, lock) -> --lock.users == 0 ? null : lock);
    }

    private static final class CountedLock {
        private final ReentrantLock lock = new ReentrantLock();
        private int users;
    }
}
