/*
 * Keeps each event GUID's map of entity to policy execution state in a Guava cache. Entries are
 * dropped a set number of minutes after they are written, and the entry count is reported as an
 * average metric. The cache lives in a static field, so every instance reads and writes the same
 * entries.
 */
package com.fenvetra.ee.controller.beans.alerting.healthrules;

import com.appdynamics.platform.logging.AgentReportingHelper;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyExecutionState;

import java.util.Map;
import java.util.concurrent.TimeUnit;

@Singleton
public class HealthRuleExecutionStateCache {

    public static final String HEALTH_RULE_EXECUTION_STATE_CACHE_TTL_MINS = "appdynamics.policy.runtime.cache.ttl.mins";
    private static final String HEALTH_RULE_EXECUTION_STATE_CACHE_SIZE_METRIC = "JVM|Health Rules|Execution State Cache|Count";
    /**
     * Read from the system property with a default of 5; for example, setting it to 10 gives ten
     * minutes, and a missing or non-numeric value falls back to 5.
     */
    private final int policyRunTimeStateTTLMins = Integer.getInteger(HEALTH_RULE_EXECUTION_STATE_CACHE_TTL_MINS, 5);

    private static Cache<String, Map<EntityDefinition, PolicyExecutionState>> cache;

    @Inject
    public HealthRuleExecutionStateCache() {
        initialize(this.policyRunTimeStateTTLMins);
    }

    /**
     * Rebuilds the shared static cache, so every instance loses all stored states, and the new TTL
     * applies to all callers.
     */
    public void initialize(int retentionPeriod) {
        cache = CacheBuilder.newBuilder()
                .expireAfterWrite(retentionPeriod, TimeUnit.MINUTES)
                .build();
    }

    public void addPolicyStateForEvent(String eventGuid, Map<EntityDefinition, PolicyExecutionState> state) {
        cache.put(eventGuid, state);
    }

    public Map<EntityDefinition, PolicyExecutionState> getPolicyRunTimeState(String guid) {
        // Returns null when the GUID was never added or its entry has expired.
        return cache.getIfPresent(guid);
    }

    public void reportMetrics() {
        AgentReportingHelper.reportAverageMetric(HEALTH_RULE_EXECUTION_STATE_CACHE_SIZE_METRIC, cache.size());
    }
}
