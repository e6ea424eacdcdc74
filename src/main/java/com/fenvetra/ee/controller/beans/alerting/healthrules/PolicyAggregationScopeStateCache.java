/*
 * Keeps each event GUID's set of aggregation scope states in a Guava cache that expires entries a
 * set number of minutes after they are written. The cache count is published as an average metric.
 * The cache is a static field, so all instances share it, and each constructor or initialize call
 * replaces it.
 */
package com.fenvetra.ee.controller.beans.alerting.healthrules;

import com.appdynamics.platform.logging.AgentReportingHelper;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.PolicyAggregationScopeStateV2;

import java.util.Set;
import java.util.concurrent.TimeUnit;

@Singleton
public class PolicyAggregationScopeStateCache {

    public static final String POLICY_AGGREGATION_SCOPE_STATE_CACHE_TTL_MINS = "appdynamics.healthrules.pass.cache.ttl.mins";
    public static final String POLICY_AGGREGATION_SCOPE_STATE_SIZE_METRIC = "JVM|Health Rules|Policy Aggregation Scope State Cache|Count";
    /**
     * Read from the system property with a default of 30; for example, a value of 45 keeps entries
     * for 45 minutes, and a missing or unparsable value gives 30.
     */
    private final int passCacheTTLMins = Integer.getInteger(POLICY_AGGREGATION_SCOPE_STATE_CACHE_TTL_MINS, 30);

    private static Cache<String, Set<PolicyAggregationScopeStateV2>> cache;

    @Inject
    public PolicyAggregationScopeStateCache() {
        initialize(this.passCacheTTLMins);
    }

    /**
     * Replaces the shared cache, so all earlier entries are dropped for every instance.
     */
    public void initialize(int retentionPeriod) {
        cache = CacheBuilder.newBuilder()
                .expireAfterWrite(retentionPeriod, TimeUnit.MINUTES)
                .build();
    }

    public void addPolicyAggregationScopeStatesForEvent(String eventGuid, Set<PolicyAggregationScopeStateV2> policyAggregationScopeStates) {
        cache.put(eventGuid, policyAggregationScopeStates);
    }

    public Set<PolicyAggregationScopeStateV2> getPolicyAggregationScopeStatesForEvent(String eventGuid) {
        // Returns null when the GUID is unknown or its entry has expired.
        return cache.getIfPresent(eventGuid);
    }

    public void reportMetrics() {
        // Removes expired entries first, so the reported size does not include entries already
        // past their TTL.
        cache.cleanUp();
        AgentReportingHelper.reportAverageMetric(POLICY_AGGREGATION_SCOPE_STATE_SIZE_METRIC, cache.size());
    }
}
