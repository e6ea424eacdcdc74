/*
 * Keeps two lookups. One is a static map from health rule id to its loaded rule, shared by every
 * caller. The other is a per-instance map from schedule id to the set of health rule ids that
 * schedule holds.
 */
package com.appdynamics.alerting.healthrules.metadata;

import com.google.inject.Singleton;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache of the loaded health rules, keyed by health rule id, and of the health rules that the
 * currently running rule schedules hold, keyed by schedule id.
 */
@Singleton
public class PolicyCache {

    /**
     * Static, so the template map is shared by every PolicyCache instance and by callers that
     * never inject one.
     */
    private static final Map<Long, PolicyTemplateCache> POLICY_TEMPLATE_CACHES = new ConcurrentHashMap<>();

    private final Map<Long, Set<Long>> scheduleIdToHealthRuleIds = new ConcurrentHashMap<>();

    public static PolicyTemplateCache getPolicyTemplateCache(long policyId) {
        return POLICY_TEMPLATE_CACHES.get(policyId);
    }

    public static Collection<PolicyTemplateCache> getAll() {
        // A read-only live view: entries added or removed later show through it, and it cannot be
        // changed through the view.
        return Collections.unmodifiableCollection(POLICY_TEMPLATE_CACHES.values());
    }

    public static void addToCache(long policyId, PolicyTemplateCache policyTemplateCache) {
        POLICY_TEMPLATE_CACHES.put(policyId, policyTemplateCache);
    }

    /**
     * @return the removed entry, or null when the health rule was not cached
     */
    public static PolicyTemplateCache removeFromCache(long policyId) {
        return POLICY_TEMPLATE_CACHES.remove(policyId);
    }

    public void addHealthRulesToSchedule(long scheduleId, Set<Long> healthRuleIds) {
        // The first add for a schedule creates a concurrent set; later adds merge into it, and
        // duplicate ids are kept once.
        scheduleIdToHealthRuleIds.computeIfAbsent(scheduleId, id -> ConcurrentHashMap.newKeySet())
                .addAll(healthRuleIds);
    }

    public void removeSchedule(long scheduleId) {
        scheduleIdToHealthRuleIds.remove(scheduleId);
    }

    public void removeHealthRuleFromSchedule(long scheduleId, long healthRuleId) {
        // Returning null from computeIfPresent removes the key, so a schedule whose last rule goes
        // leaves no empty set behind. An unknown schedule id is a no-op.
        scheduleIdToHealthRuleIds.computeIfPresent(scheduleId, (id, healthRuleIds) -> {
            healthRuleIds.remove(healthRuleId);
            return healthRuleIds.isEmpty() ? null : healthRuleIds;
        });
    }

    public boolean isPolicyInRuleScheduleCache(long healthRuleId) {
        // Linear scan over every schedule's set: true if any schedule holds the id.
        for (Set<Long> healthRuleIds : scheduleIdToHealthRuleIds.values()) {
            if (healthRuleIds.contains(healthRuleId)) {
                return true;
            }
        }
        return false;
    }
}
