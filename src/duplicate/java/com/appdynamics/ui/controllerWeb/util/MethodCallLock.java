/*
 * Grants at most one holder at a time for each combination of account, user and method name. Each
 * key maps to a one-permit semaphore in a Guava cache. lockMethod takes the permit without waiting
 * and reports whether it got it, and unlockMethod gives the permit back. Both methods are
 * synchronized on the instance, so the look-up, create and put steps never interleave between
 * threads. Entries expire a fixed time after their last write, which is 15 minutes by default.
 */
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
 * Thread safe method locker
 */
@Singleton
@ThreadSafe
public class MethodCallLock {
    /**
     * Expiry applied to each cache entry, counted from that entry's latest put.
     */
    private final long TIME_TO_EXPIRE_CACHE_ENTRIES_IN_MS;

    private Cache<String, Semaphore> accountAndUserNameANdMethodNameToMutexCache;

    @Inject
    public MethodCallLock() {
        TIME_TO_EXPIRE_CACHE_ENTRIES_IN_MS = TimeUnit.MINUTES.toMillis(15);
        accountAndUserNameANdMethodNameToMutexCache = CacheBuilder.newBuilder()
                .expireAfterWrite(TIME_TO_EXPIRE_CACHE_ENTRIES_IN_MS, TimeUnit.MILLISECONDS).build();
    }

    @VisibleForTesting
    public MethodCallLock(long timeToExpireCacheEntries) {
        TIME_TO_EXPIRE_CACHE_ENTRIES_IN_MS = timeToExpireCacheEntries;
        accountAndUserNameANdMethodNameToMutexCache = CacheBuilder.newBuilder()
                .expireAfterWrite(TIME_TO_EXPIRE_CACHE_ENTRIES_IN_MS, TimeUnit.MILLISECONDS).build();
    }

    /**
     * Returns true when the caller now holds the permit for this key, and false without blocking
     * when it is already taken. On a cache miss, a fresh semaphore is stored already acquired.
     */
    public synchronized boolean lockMethod(Account account, User user, String methodName) throws InterruptedException {
        String accountName = account.getGlobalAccountName();
        String userName = user.getProviderUniqueName();
        Semaphore semaphore = accountAndUserNameANdMethodNameToMutexCache.getIfPresent(buildKey(accountName,
                userName, methodName));
        if (semaphore == null) {
            semaphore = new Semaphore(1);
            semaphore.acquire();
            
            accountAndUserNameANdMethodNameToMutexCache
                    .put(buildKey(account.getGlobalAccountName(), user.getProviderUniqueName(), methodName), semaphore);
            return true;
        }
        // Putting the same semaphore back after a successful tryAcquire restarts its expiry timer.
        if (semaphore.tryAcquire()) {
            accountAndUserNameANdMethodNameToMutexCache
                    .put(buildKey(accountName, userName, methodName), semaphore);
            return true;
        }
        return false;
    }

    /**
     * Releases the permit only while the key's entry is still cached. Once the entry has expired,
     * nothing is released, and the next lockMethod starts from a new semaphore.
     */
    public synchronized void unlockMethod(Account account, User user, String methodName) throws InterruptedException {
        Semaphore semaphore = accountAndUserNameANdMethodNameToMutexCache.getIfPresent(buildKey(
                account.getGlobalAccountName(), user.getProviderUniqueName(), methodName));
        if (semaphore != null) {
            semaphore.release();
        }
    }

    /**
     * For example, account a1, user u1 and method save give the key a1:u1:save.
     */
    private String buildKey(String accountName, String userName, String methodName) {
        return accountName + ":" + userName + ":" + methodName;
    }

}
