package com.fenvetra.ee.controller.api.manage;

/**
 * Implemented by managers holding per application caches.
 */
public interface IApplicationCacheRefresher
{
    /**
     * Reloads the cached data of the application.
     */
    void refreshCache(long applicationId);
}
