/*
 * Holds JiraOAuthConfig values process-wide in one static ConcurrentHashMap keyed by a Long id, so
 * every caller sees the same entries and can use them from any thread.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.dto.JiraOAuthConfig;

import java.util.concurrent.ConcurrentHashMap;

public class JiraConfigCache {

    private static final ConcurrentHashMap <Long, JiraOAuthConfig> jiraConfigCache = new ConcurrentHashMap <Long, JiraOAuthConfig>();

    public static void addToCache(Long id, JiraOAuthConfig cache){
        // ConcurrentHashMap rejects null keys and values with a NullPointerException.
        jiraConfigCache.put(id, cache);
    }

    public static JiraOAuthConfig removeFromCache(Long id){
        return jiraConfigCache.remove(id);
    }

    public static void clear() {
        jiraConfigCache.clear();
    }

    public static boolean isEmpty() {
        return jiraConfigCache.isEmpty();
    }

    public static int size() {
        return jiraConfigCache.size();
    }

    public static JiraOAuthConfig getJiraOAuthConfig(final long accountId) {
        // The primitive account id is autoboxed to Long, so only entries added under that account
        // id are found; a missing id gives null.
        return jiraConfigCache.get(accountId);
    }


}
