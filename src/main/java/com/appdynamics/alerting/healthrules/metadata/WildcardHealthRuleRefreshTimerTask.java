/*
 * A health rule with a wildcard metric condition is evaluated only on the metrics that matched
 * when it was loaded. This task periodically reloads such rules into the cache, so that metrics
 * registered since then are evaluated too. doInit starts a repeating timer. Each doProcess run
 * scans every cached rule for a wildcard critical or warning condition. It then asks
 * HealthRuleCacheManager to reload each match, one at a time, logging the rules that fail and
 * continuing with the rest.
 */
package com.appdynamics.alerting.healthrules.metadata;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.policies.PolicyExecutionCriteria;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.beans.ANoTxnScheduleTimerTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.ejb.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A health rule whose condition has a wildcard metric expression is evaluated on the metrics that
 * matched the expression when it was loaded. Every few minutes this reloads those health rules
 * into the cache, so that metrics registered since then are evaluated too.
 */
@Singleton
public class WildcardHealthRuleRefreshTimerTask extends ANoTxnScheduleTimerTask {

    private static final Logger LOGGER = LoggerFactory.getLogger(WildcardHealthRuleRefreshTimerTask.class);

    /**
     * Read from a system property in minutes, default 5, so 300000 ms. Integer.getInteger falls
     * back to 5 when the property is missing or not a number.
     */
    private static final long REFRESH_INTERVAL = TimeUnit.MINUTES.toMillis(
            Integer.getInteger("appdynamics.controller.wildcard.health.rule.refresh.interval.minutes", 5));

    private final HealthRuleCacheManager healthRuleCacheManager;

    @Inject
    public WildcardHealthRuleRefreshTimerTask(HealthRuleCacheManager healthRuleCacheManager) {
        this.healthRuleCacheManager = healthRuleCacheManager;
    }

    @Override
    protected void doInit() {
        // The same interval is passed for both timer arguments.
        createTimer(REFRESH_INTERVAL, REFRESH_INTERVAL, null);
        LOGGER.info("Wildcard health rule refresh timer created with interval {} ms", REFRESH_INTERVAL);
    }

    @Override
    protected void doProcess(Timer timer) {
        // The matches are collected first, so the reloads run over a list fixed at the start of
        // the run rather than over the cache view they change.
        List<PolicyTemplate> wildcardHealthRules = new ArrayList<>();
        for (PolicyTemplateCache cached : PolicyCache.getAll()) {
            PolicyTemplate healthRule = cached.getPolicy();
            if (isWildcard(healthRule.getCritical()) || isWildcard(healthRule.getWarning())) {
                wildcardHealthRules.add(healthRule);
            }
        }
        int failed = 0;
        for (PolicyTemplate healthRule : wildcardHealthRules) {
            // A failure is caught per rule, so one bad rule does not stop the others from being
            // refreshed.
            try {
                healthRuleCacheManager.reloadHealthRuleIntoCache(healthRule.getApplicationId(), healthRule.getId());
            } catch (RuntimeException e) {
                failed++;
                LOGGER.error("Failed to refresh wildcard health rule {} of application {}", healthRule.getId(),
                        healthRule.getApplicationId(), e);
            }
        }
        // Example: 4 wildcard rules with 1 failure log "Refreshed 3 wildcard health rules (1
        // failed)".
        LOGGER.debug("Refreshed {} wildcard health rules ({} failed)", wildcardHealthRules.size() - failed, failed);
    }

    private static boolean isWildcard(PolicyExecutionCriteria criteria) {
        // A rule with no criteria for a severity, or criteria with no condition, counts as not
        // wildcard for that severity.
        return criteria != null && criteria.getCondition() != null && criteria.getCondition().isWildcardCondition();
    }
}
