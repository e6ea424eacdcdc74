package com.appdynamics.ui.controllerWeb.util;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.User;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Synchronization mechanism used to disallow multiple calls from the same account/user-name to happen simultaneously.
 */
@Singleton
@ThreadSafe
public class MethodCallLock {
    /**
     * Time after which a mutex entry expires from the cache, counted from when it was written.
     */
    private final long TIME_TO_EXPIRE_CACHE_ENTRIES_IN_MS;

    /**
     * Holds all the mutexes, these are created per account per user per method name,
     * so as to block multiple calls from happening simultaneously
     */
    private Cache<String, Semaphore> accountAndUserNameANdMethodNameToMutexCache;

    @Inject
    public MethodCallLock() {
        // The default expiry is 15 minutes from the put in lockMethod. After expiry, the next
        // lockMethod call creates a fresh semaphore and succeeds.
        TIME_TO_EXPIRE_CACHE_ENTRIES_IN_MS = TimeUnit.MINUTES.toMillis(15);
        accountAndUserNameANdMethodNameToMutexCache = CacheBuilder
                .newBuilder()
                .expireAfterWrite(TIME_TO_EXPIRE_CACHE_ENTRIES_IN_MS, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * The expiry is given in milliseconds.
     */
    @VisibleForTesting
    public MethodCallLock(long timeToExpireCacheEntries) {
        TIME_TO_EXPIRE_CACHE_ENTRIES_IN_MS = timeToExpireCacheEntries;
        accountAndUserNameANdMethodNameToMutexCache = CacheBuilder
                .newBuilder()
                .expireAfterWrite(TIME_TO_EXPIRE_CACHE_ENTRIES_IN_MS, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Tries to acquire an exclusive mutex for the given account/user/method name.
     * If successful,returns true else false
     * If successful call {@code unlockMethod} to unlock.
     */
    public synchronized boolean lockMethod(Account account, User user, String methodName) throws InterruptedException {
        String accountName = account.getGlobalAccountName();
        String userName = user.getProviderUniqueName();

        // The key joins account, user and method with colons, e.g. a1:u1:export. Both methods are
        // synchronized, so this check-then-put cannot interleave.
        Semaphore semaphore = accountAndUserNameANdMethodNameToMutexCache
                .getIfPresent(buildKey(accountName, userName, methodName));

        if(semaphore == null) {
            semaphore = new Semaphore(1);
            // The semaphore has one permit, so acquire returns at once. The caller holds it before
            // it is cached, and later callers find no permit.
            semaphore.acquire();
            accountAndUserNameANdMethodNameToMutexCache.put(buildKey(account.getGlobalAccountName(),
                user.getProviderUniqueName(), methodName), semaphore);
            return true;
        }
        // Non-blocking: this returns false while another call holds the permit.
        if (semaphore.tryAcquire()) {
            accountAndUserNameANdMethodNameToMutexCache
                    .put(buildKey(accountName, userName, methodName), semaphore);
            return true;
        }
        return false;
    }

    /**
     * Unlocks the mutex if present, do nothing otherwise
     */
    public synchronized void unlockMethod(Account account, User user, String methodName)  throws InterruptedException {
        Semaphore semaphore = accountAndUserNameANdMethodNameToMutexCache
                .getIfPresent(buildKey(account.getGlobalAccountName(), user.getProviderUniqueName(), methodName));
        if ( semaphore != null) {
            // Releases one permit, so pair it only with a lockMethod call that returned true.
            semaphore.release();
        }
    }

    private String buildKey(String accountName, String userName, String methodName) {
        return accountName + ":" + userName + ":" + methodName;
    }
}
