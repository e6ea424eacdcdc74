/*
 * Declares reloading one health rule or an application's rules into the cache, the start-up load,
 * its monitoring and metric reporting.
 */
package com.appdynamics.alerting.healthrules.metadata;

public interface HealthRuleCacheManager {

    void reloadHealthRuleIntoCache(long appId, long healthRuleId);

    void reloadHealthRulesIntoCache(long appId);

    void init();

    void reportMetrics();

    void monitorAsyncLoadHealthRulesIntoCache();
}
