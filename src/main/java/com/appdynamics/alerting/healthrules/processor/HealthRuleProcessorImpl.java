/*
 * Runs health rule evaluation on a thread pool that init creates and shutdown tears down;
 * evaluateHealthRules does nothing until init has run. Each run cuts the current time to a minute
 * boundary, submits one task per enabled, scheduled and within-limit rule, and waits for all of
 * them. A task evaluates every affected entity's critical and warning conditions against
 * per-minute values from metricDataCache using three-valued logic. It then compares the outcome
 * with the result stored by the previous run to open, change or resolve an incident.
 * enforceHealthRuleLimit fills the over-limit set that each run reads.
 */
package com.appdynamics.alerting.healthrules.processor;

import com.appdynamics.alerting.entitystash.MatchCriteriaSupport;
import com.appdynamics.alerting.healthrules.metadata.AffectedEntityPolicy;
import com.appdynamics.alerting.healthrules.metadata.AffectedEntityPolicyImpl;
import com.appdynamics.alerting.healthrules.metadata.ExecutionCriteriaCache;
import com.appdynamics.alerting.healthrules.metadata.HealthRuleConditionType;
import com.appdynamics.alerting.healthrules.metadata.HealthRuleEvalResult;
import com.appdynamics.alerting.healthrules.metadata.PolicyCache;
import com.appdynamics.alerting.healthrules.metadata.PolicyTemplateCache;
import com.appdynamics.alerting.healthrules.metadata.calculator.CalcExpression;
import com.appdynamics.alerting.healthrules.metadata.calculator.Expression;
import com.appdynamics.alerting.healthrules.metriccache.HealthRuleMetricDataCache;
import com.appdynamics.alerting.incidents.api.IncidentManager;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.fenvetra.ee.controller.api.constants.BooleanOperator;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.ConditionUnitType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.constants.Severity;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.Incident;
import com.fenvetra.ee.controller.api.dto.PolicyAggregationScopeStateV2;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;
import com.fenvetra.ee.controller.api.dto.policies.APolicyCondition;
import com.fenvetra.ee.controller.api.dto.policies.EntityAggregationScope;
import com.fenvetra.ee.controller.api.dto.policies.PolicyBooleanCondition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyExecutionCriteria;
import com.fenvetra.ee.controller.api.dto.policies.PolicyExecutionState;
import com.fenvetra.ee.controller.api.dto.policies.PolicyLeafCondition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.dto.policies.TristateBoolean;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.alerting.healthrules.PolicyAggregationScopeStateCache;
import com.fenvetra.ee.controller.beans.events.EventInternal;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Evaluates the cached health rules once a minute (on the controller's timer,
 * HealthRuleProcessorTimerTask) on the metric data of their evaluated period
 * (the last durationInMinutes complete minutes). An affected entity whose critical or warning
 * condition starts to hold gets an incident; the incident is resolved when neither holds any
 * more. Health rules beyond the configured limits are left out of the evaluation.
 */
@Singleton
public class HealthRuleProcessorImpl implements HealthRuleProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(HealthRuleProcessorImpl.class);

    static final String EVALUATED_HEALTH_RULES_METRIC_PATH = "Health Rules|Processor|Evaluated Health Rules";
    static final String EVALUATION_TIME_METRIC_PATH = "Health Rules|Processor|Evaluation Time (ms)";
    static final String SUSPENDED_HEALTH_RULES_METRIC_PATH = "Health Rules|Processor|Health Rules Over Limit";

    /**
     * 60,000 milliseconds; times are cut to minute boundaries with it and divided by it to get the
     * minute indices that metricDataCache is queried with.
     */
    private static final long MINUTE = TimeUnit.MINUTES.toMillis(1);

    private final IncidentManager incidentManager;
    private final HealthRuleMetricDataCache metricDataCache;
    /**
     * Used only to ask whether a rule that is not always enabled is in its schedule; the rules
     * themselves are read through the static PolicyCache.getAll().
     */
    private final PolicyCache policyCache;
    private final IConfigurationManagerInternal configurationManager;
    private final IMetadataCache metadataCache;
    private final IEventManagerInternal eventManager;
    private final PolicyAggregationScopeStateCache policyAggregationScopeStateCache;

    /**
     * Health rules left out of the evaluation by the last limit check.
     */
    private volatile Set<Long> healthRulesOverLimit = Collections.emptySet();
    /**
     * Written only at the end of an evaluateHealthRules run that was not interrupted;
     * reportMetrics reads what the latest such run left.
     */
    private final AtomicLong evaluatedHealthRules = new AtomicLong();
    private final AtomicLong lastEvaluationMillis = new AtomicLong();

    /**
     * Null before init and after shutdown; evaluateHealthRules copies it once and returns at once
     * while it is null, and volatile makes shutdown's clearing visible to callers that do not take
     * the lock.
     */
    private volatile ExecutorService evaluators;

    @Inject
    public HealthRuleProcessorImpl(IncidentManager incidentManager, HealthRuleMetricDataCache metricDataCache,
                                   PolicyCache policyCache, IConfigurationManagerInternal configurationManager,
                                   IMetadataCache metadataCache, IEventManagerInternal eventManager,
                                   PolicyAggregationScopeStateCache policyAggregationScopeStateCache) {
        this.incidentManager = incidentManager;
        this.metricDataCache = metricDataCache;
        this.policyCache = policyCache;
        this.configurationManager = configurationManager;
        this.metadataCache = metadataCache;
        this.eventManager = eventManager;
        this.policyAggregationScopeStateCache = policyAggregationScopeStateCache;
    }

    @Override
    public synchronized void init() {
        // A second init keeps the running pool instead of creating another; being synchronized
        // with shutdown, the check and assignment cannot interleave with it.
        if (evaluators != null) {
            return;
        }
        int threads = Math.max(1, configurationManager.getHealthRuleThreadPoolSize());
        // Daemon threads, so the pool alone does not keep the JVM running; a configured size of
        // zero or below still gives one thread.
        evaluators = Executors.newFixedThreadPool(threads, daemon("health-rule-evaluator"));
        LOGGER.info("Health rule processor started with {} evaluator threads", threads);
    }

    @Override
    public synchronized void shutdown() {
        if (evaluators == null) {
            return;
        }
        ExecutorService pool = evaluators;
        // The field is cleared before waiting so that an evaluateHealthRules call starting
        // meanwhile sees null and skips the run.
        evaluators = null;
        pool.shutdown();
        try {
            // Running evaluations get up to 30 seconds to finish; after that, or if this thread is
            // interrupted while waiting, shutdownNow interrupts them and the interrupt flag is
            // restored for the caller.
            if (!pool.awaitTermination(30, TimeUnit.SECONDS)) {
                pool.shutdownNow();
            }
        } catch (InterruptedException e) {
            pool.shutdownNow();
            Thread.currentThread().interrupt();
        }
        LOGGER.info("Health rule processor stopped");
    }

    /**
     * Counts the evaluation items (evaluated entities of each condition of each affected entity)
     * of every cached health rule, and leaves out of the evaluation the health rules that exceed
     * the limit per health rule, then, in order of id, those beyond the limits of health rules and
     * of evaluation items per account and per controller.
     */
    @Override
    public void enforceHealthRuleLimit() {
        // With the limiter off the set is emptied, so the next run evaluates every enabled rule
        // again, including ones left out by an earlier check.
        if (!configurationManager.isHealthRuleLimiterEnabled()) {
            healthRulesOverLimit = Collections.emptySet();
            return;
        }
        long evalItemLimit = configurationManager.getLimitForHealthRuleEvalItemCount();
        long evalItemPerAccountLimit = configurationManager.getLimitForHealthRuleEvalItemCountPerAccount();
        long evalItemPerControllerLimit = configurationManager.getLimitForHealthRuleEvalItemCountPerController();
        long countPerAccountLimit = configurationManager.getLimitForHealthRuleCountPerAccount();
        long countPerControllerLimit = configurationManager.getLimitForHealthRuleCountPerController();

        List<PolicyTemplateCache> healthRules = new ArrayList<>(PolicyCache.getAll());
        // Sorting by id fixes which rules win when limits are tight: lower ids are checked first
        // and take the capacity, so the same rules are chosen on each check while nothing else
        // changes.
        healthRules.sort(Comparator.comparingLong(ptc -> ptc.getPolicy().getId()));

        Set<Long> overLimit = new HashSet<>();
        Map<Long, Long> evalItemsPerAccount = new HashMap<>();
        Map<Long, Long> countPerAccount = new HashMap<>();
        long evalItemsOfController = 0;
        long countOfController = 0;
        for (PolicyTemplateCache ptc : healthRules) {
            PolicyTemplate healthRule = ptc.getPolicy();
            long evalItems = countEvalItems(ptc);
            ApplicationProto.Application application = metadataCache.getApplicationById(healthRule.getApplicationId());
            // A rule whose application is not in the metadata cache is counted under account 0, so
            // all such rules share one per-account budget.
            long accountId = application == null ? 0L : application.getAccount();
            long accountEvalItems = evalItemsPerAccount.getOrDefault(accountId, 0L) + evalItems;
            long accountCount = countPerAccount.getOrDefault(accountId, 0L) + 1;
            // A rule is left out when it alone exceeds the per-rule item limit, or when adding it
            // would push its account or the controller past an item or count limit. With a
            // controller item limit of 100 and rules of 60, 50 and 30 items in id order, the first
            // is kept, the second (110) is left out and the third (90) is kept.
            if (evalItems > evalItemLimit || accountEvalItems > evalItemPerAccountLimit
                    || evalItemsOfController + evalItems > evalItemPerControllerLimit
                    || accountCount > countPerAccountLimit || countOfController + 1 > countPerControllerLimit) {
                overLimit.add(healthRule.getId());
                // Skipping the totals update means a rule left out uses no capacity, so later,
                // smaller rules can still fit.
                continue;
            }
            evalItemsPerAccount.put(accountId, accountEvalItems);
            countPerAccount.put(accountId, accountCount);
            evalItemsOfController += evalItems;
            countOfController++;
        }
        if (!overLimit.isEmpty()) {
            LOGGER.warn("{} health rules exceed the health rule limits and are not evaluated: {}", overLimit.size(), overLimit);
        }
        // Published as one new unmodifiable set through the volatile field, so each read by an
        // evaluation sees a complete set, old or new.
        healthRulesOverLimit = Collections.unmodifiableSet(overLimit);
    }

    @Override
    public void reportMetrics() {
        AgentReportingHelper.reportObservedMetric(EVALUATED_HEALTH_RULES_METRIC_PATH, evaluatedHealthRules.get());
        AgentReportingHelper.reportObservedMetric(EVALUATION_TIME_METRIC_PATH, lastEvaluationMillis.get());
        AgentReportingHelper.reportObservedMetric(SUSPENDED_HEALTH_RULES_METRIC_PATH, healthRulesOverLimit.size());
    }

    /**
     * Run once a minute by HealthRuleProcessorTimerTask, a few seconds after the minute starts.
     */
    @Override
    public void evaluateHealthRules() {
        ExecutorService pool = evaluators;
        if (pool == null) {
            return;
        }
        long started = ClockUtils.getCurrentTime();
        // The last complete minute ends the evaluated period.
        long endTime = started - started % MINUTE;
        List<Future<?>> evaluations = new ArrayList<>();
        for (PolicyTemplateCache ptc : PolicyCache.getAll()) {
            PolicyTemplate healthRule = ptc.getPolicy();
            if (!healthRule.isEnabled() || healthRulesOverLimit.contains(healthRule.getId())) {
                continue;
            }
            if (!healthRule.isAlwaysEnabled() && !policyCache.isPolicyInRuleScheduleCache(healthRule.getId())) {
                continue;
            }
            // Every task of one run shares the same endTime and evaluation time, so all rules of a
            // run look at the same minutes.
            evaluations.add(pool.submit(() -> evaluate(ptc, endTime, started)));
        }
        // Waiting on every future makes a run end only when all its evaluations have ended; a
        // failed rule is logged and the rest are still awaited.
        for (Future<?> evaluation : evaluations) {
            try {
                evaluation.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // On interrupt the run returns without updating the counters; the tasks already
                // submitted keep running in the pool.
                return;
            } catch (Exception e) {
                LOGGER.error("Health rule evaluation failed", e);
            }
        }
        evaluatedHealthRules.set(evaluations.size());
        lastEvaluationMillis.set(ClockUtils.getCurrentTime() - started);
    }

    private void evaluate(PolicyTemplateCache ptc, long endTime, long evalTime) {
        PolicyTemplate healthRule = ptc.getPolicy();
        int duration = Math.max(1, healthRule.getDurationInMinutes());
        // With endTime 3,900,000 ms and a 5-minute duration (durations below 1 count as 1),
        // startTime is 3,600,000 ms, startMin 60 and endMin 64, the index of the last complete
        // minute.
        long startTime = endTime - duration * MINUTE;
        int startMin = (int) (startTime / MINUTE);
        int endMin = (int) (endTime / MINUTE) - 1;
        for (AffectedEntityPolicy aep : ptc.getAffectedEntityPolicies()) {
            Map<EntityDefinition, PolicyExecutionState> criticalResults = evaluateCondition(aep, HealthRuleConditionType.CRITICAL,
                    healthRule.getCritical(), NotificationSeverity.ERROR, startMin, endMin);
            Map<EntityDefinition, PolicyExecutionState> warningResults = evaluateCondition(aep, HealthRuleConditionType.WARNING,
                    healthRule.getWarning(), NotificationSeverity.WARN, startMin, endMin);
            TristateBoolean critical = aggregate(healthRule.getCritical(), criticalResults);
            TristateBoolean warning = aggregate(healthRule.getWarning(), warningResults);

            HealthRuleEvalResult result = new HealthRuleEvalResult(null, startTime, endTime, evalTime, critical,
                    criticalResults, warning, warningResults, false);
            boolean criticalViolation = critical == TristateBoolean.TRUE;
            // Critical takes precedence: when both conditions hold, the entity counts as a
            // critical violation only, so at most one of the two flags is true.
            boolean warningViolation = !criticalViolation && warning == TristateBoolean.TRUE;
            Map<EntityDefinition, PolicyExecutionState> criticalViolations = violations(criticalResults);
            Map<EntityDefinition, PolicyExecutionState> warningViolations = violations(warningResults);
            // Warning violations go in first and critical ones are put over them, so an entity
            // violating both keeps its critical state in allViolations.
            Map<EntityDefinition, PolicyExecutionState> allViolations = new LinkedHashMap<>(warningViolations);
            allViolations.putAll(criticalViolations);
            result.setViolations(criticalViolation, warningViolation, criticalViolations, warningViolations, allViolations);
            PerformanceState health;
            NotificationSeverity severity;
            if (criticalViolation) {
                health = PerformanceState.CRITICAL;
                severity = NotificationSeverity.ERROR;
            } else if (warningViolation) {
                health = PerformanceState.WARNING;
                severity = NotificationSeverity.WARN;
            } else if (critical == TristateBoolean.FALSE || warning == TristateBoolean.FALSE) {
                health = PerformanceState.NORMAL;
                severity = NotificationSeverity.INFO;
            } else {
                health = PerformanceState.UNKNOWN;
                severity = NotificationSeverity.INFO;
            }
            result.setHealth(health, severity, health.name());

            HealthRuleEvalResult previous = aep.getLastEvalResult();
            boolean wasViolated = previous != null && (previous.isCriticalViolation() || previous.isWarningViolation());
            // Only an AffectedEntityPolicyImpl stores the open incident id and this run's result;
            // for any other implementation incidentId starts null and nothing is stored at the
            // end.
            AffectedEntityPolicyImpl impl = aep instanceof AffectedEntityPolicyImpl ? (AffectedEntityPolicyImpl) aep : null;
            Long incidentId = impl == null ? null : impl.getOpenIncidentId();
            try {
                // An incident is opened only on the change from not violated (or no previous
                // result) to violated; a rule that stays violated keeps its incident and records
                // no new open event.
                if ((criticalViolation || warningViolation) && !wasViolated) {
                    incidentId = openIncident(healthRule, aep, result);
                    // openIncident returns null within the wait time after an earlier violation,
                    // so no event is recorded, yet the result is still stored below as violated.
                    if (incidentId != null) {
                        createEvent(criticalViolation ? EventType.POLICY_OPEN_CRITICAL : EventType.POLICY_OPEN_WARNING,
                                incidentId, healthRule, aep, result, PerformanceState.NORMAL, "violated");
                    }
                } else if (wasViolated && criticalViolation != previous.isCriticalViolation()
                        && (criticalViolation || warningViolation)) {
                    // Reached when both runs violate at different severities; the existing
                    // incident gets an upgrade or downgrade event carrying the previous health,
                    // and no event is recorded while no incident id is held.
                    if (incidentId != null) {
                        createEvent(criticalViolation ? EventType.POLICY_UPGRADED : EventType.POLICY_DOWNGRADED,
                                incidentId, healthRule, aep, result, previous.getHealth(),
                                criticalViolation ? "changed from warning to critical" : "changed from critical to warning");
                    }
                } else if (wasViolated && !criticalViolation && !warningViolation) {
                    // Resolution runs whenever a violated entity is no longer violated, including
                    // when its conditions now evaluate to UNDEFINED for lack of data.
                    Long resolved = incidentManager.resolveHealthRuleViolation(healthRule, aep.getAffectedEntity(),
                            previous.getHealth(), result, null, false);
                    // Cleared before the event is created, so when an incident id was stored and
                    // createEvent fails, the catch below sees a different id and the resolved
                    // state is still stored.
                    incidentId = null;
                    if (resolved != null) {
                        createEvent(previous.isCriticalViolation() ? EventType.POLICY_CLOSE_CRITICAL : EventType.POLICY_CLOSE_WARNING,
                                resolved, healthRule, aep, result, previous.getHealth(), "is no longer violated");
                    }
                }
            } catch (ServerException | RuntimeException e) {
                LOGGER.error("Failed to update the incident of health rule {} on {}", healthRule.getId(), aep.getAffectedEntity(), e);
                // Matching ids mean the incident did not change: if createIncident,
                // resolveHealthRuleViolation or an upgrade event failed, the old state is kept for
                // a retry. If only the event failed after a new incident was opened, the ids
                // differ, so the new state is stored and no second incident is opened.
                if (impl != null && Objects.equals(incidentId, impl.getOpenIncidentId())) {
                    // The incident did not change; keep the last state so that the next evaluation retries it.
                    continue;
                }
            }
            if (impl != null) {
                if (criticalViolation || warningViolation) {
                    // Only violated runs move this time forward, so it holds the end of the latest
                    // violated period that openIncident measures the wait time from.
                    impl.setLastEndTimeForViolation(endTime);
                }
                impl.setOpenIncidentId(incidentId);
                impl.setLastEvalResult(result);
            }
        }
    }

    /**
     * A new violation right after an earlier one ended, within the health rule's wait time, does
     * not open another incident.
     */
    private Long openIncident(PolicyTemplate healthRule, AffectedEntityPolicy aep, HealthRuleEvalResult result) {
        // The stored end is read before this run's end is stored, so it belongs to an earlier
        // violated run. With a 30-minute wait, a violation at endTime minute 120 after one that
        // last ended at minute 100 is 20 minutes later, within the wait, so no incident is opened.
        Object lastEnd = aep.getLastEndTimeForViolation();
        if (lastEnd instanceof Long
                && result.getEndTime() - (Long) lastEnd <= healthRule.getWaitTimeInMinutes() * MINUTE) {
            return null;
        }
        Incident incident = new Incident();
        incident.setApplicationId(healthRule.getApplicationId());
        incident.setHealthRuleId(healthRule.getId());
        incident.setName(healthRule.getName());
        incident.setDescription("Health rule " + healthRule.getName() + " violated on "
                + aep.getAffectedEntity().getPrettyToString());
        incident.setSeverity(result.isCriticalViolation() ? Severity.CRITICAL : Severity.WARNING);
        incident.setAffectedEntityDefinition(aep.getAffectedEntity());
        // The incident starts at the start of the evaluated period and is detected at the run's
        // start time, which is shared by every rule of that run.
        incident.setStartTime(new Date(result.getStartTime()));
        incident.setDetectedTme(new Date(result.getEvalTime()));
        return incidentManager.createIncident(incident).getId();
    }

    /**
     * Records the change of the violation as an event of the health rule's application, which
     * the event reactors then act on.
     */
    private void createEvent(EventType type, long incidentId, PolicyTemplate healthRule, AffectedEntityPolicy aep,
                             HealthRuleEvalResult result, PerformanceState previousHealth, String change) throws ServerException {
        String summary = "Health rule " + healthRule.getName() + " " + change + " on "
                + aep.getAffectedEntity().getPrettyToString();
        EventInternal event = eventManager.createHealthRuleViolationEvent(type, incidentId, healthRule,
                aep.getAffectedEntity(), aep, result, previousHealth, summary, summary);
        if (event != null) {
            eventManager.createEventInternal(new EventOwner(EntityType.APPLICATION, healthRule.getApplicationId()), event);
            // Opening, upgrading to and closing a critical violation take the critical per-entity
            // results; every other event type takes the warning results.
            boolean critical = type == EventType.POLICY_OPEN_CRITICAL || type == EventType.POLICY_UPGRADED
                    || type == EventType.POLICY_CLOSE_CRITICAL;
            Map<EntityDefinition, PolicyExecutionState> states = critical ? result.getLastCriticalEvalResults()
                    : result.getLastWarningEvalResults();
            Set<PolicyAggregationScopeStateV2> scopeStates = new HashSet<>();
            for (Map.Entry<EntityDefinition, PolicyExecutionState> state : states.entrySet()) {
                scopeStates.add(new PolicyAggregationScopeStateV2(state.getKey(), state.getValue()));
            }
            policyAggregationScopeStateCache.addPolicyAggregationScopeStatesForEvent(event.getGuid(), scopeStates);
        }
    }

    private Map<EntityDefinition, PolicyExecutionState> evaluateCondition(AffectedEntityPolicy aep, HealthRuleConditionType type,
                                                                          PolicyExecutionCriteria criteria, NotificationSeverity severity,
                                                                          int startMin, int endMin) {
        Set<EntityDefinition> evalEntities = aep.getEvalEntities(type);
        if (criteria == null || evalEntities == null) {
            return Collections.emptyMap();
        }
        Map<EntityDefinition, PolicyExecutionState> results = new LinkedHashMap<>();
        for (EntityDefinition evalEntity : evalEntities) {
            ExecutionCriteriaCache ecc = aep.getExecutionCriteriaCache(type, evalEntity);
            // Entities without an execution criteria cache are left out of the map, so they do not
            // count toward the entity total that percentages and the FALSE test in aggregate use.
            if (ecc == null) {
                continue;
            }
            // The returned entity's type and id select which metric data the leaves are evaluated
            // on.
            EntityDefinition scope = MatchCriteriaSupport.getAppTierOrNodeEntityDefForMetricEval(aep.getAffectedEntity(), evalEntity);
            TristateBoolean result = evaluate(criteria.getCondition(), ecc.getConditionVsCalcExpression(), scope, startMin, endMin);
            results.put(evalEntity, new PolicyExecutionState(severity, result));
        }
        return results;
    }

    private TristateBoolean evaluate(APolicyCondition condition, Map<PolicyLeafCondition, Expression> expressions,
                                     EntityDefinition scope, int startMin, int endMin) {
        // Both operands are always evaluated, then combined in three-valued logic, and any
        // operator other than OR is treated as AND. OR is TRUE if either side is TRUE and FALSE
        // only if both are. For example, TRUE AND UNDEFINED is UNDEFINED, while FALSE AND
        // UNDEFINED is FALSE.
        if (condition instanceof PolicyBooleanCondition) {
            PolicyBooleanCondition bool = (PolicyBooleanCondition) condition;
            TristateBoolean left = evaluate(bool.getCondition1(), expressions, scope, startMin, endMin);
            TristateBoolean right = evaluate(bool.getCondition2(), expressions, scope, startMin, endMin);
            if (bool.getOperator() == BooleanOperator.OR) {
                if (left == TristateBoolean.TRUE || right == TristateBoolean.TRUE) {
                    return TristateBoolean.TRUE;
                }
                return left == TristateBoolean.FALSE && right == TristateBoolean.FALSE ? TristateBoolean.FALSE : TristateBoolean.UNDEFINED;
            }
            if (left == TristateBoolean.FALSE || right == TristateBoolean.FALSE) {
                return TristateBoolean.FALSE;
            }
            return left == TristateBoolean.TRUE && right == TristateBoolean.TRUE ? TristateBoolean.TRUE : TristateBoolean.UNDEFINED;
        }
        if (!(condition instanceof PolicyLeafCondition)) {
            return TristateBoolean.UNDEFINED;
        }
        PolicyLeafCondition leaf = (PolicyLeafCondition) condition;
        Expression expression = expressions.get(leaf);
        // A leaf without a calculable expression or an operator, or with a unit type other than
        // absolute, is UNDEFINED; a null unit type counts as absolute.
        if (!(expression instanceof CalcExpression) || leaf.getOperator() == null
                || (leaf.getValueUnitType() != null && leaf.getValueUnitType() != ConditionUnitType.ABSOLUTE)) {
            // Only conditions on absolute values are evaluated here.
            return TristateBoolean.UNDEFINED;
        }
        // Each metric element supplies one value, computed by functionValue from its minutes
        // between startMin and endMin for the scope entity; elements without a positive metric id
        // supply null.
        Double value = ((CalcExpression) expression).calculate(element -> {
            long metricId = element.getMetricId();
            if (metricId <= 0) {
                return null;
            }
            NavigableMap<Integer, RawMetricValue> minutes = metricDataCache.getMinuteValues(scope.getEntityType(),
                    scope.getEntityId(), metricId, startMin, endMin);
            return functionValue(element, minutes.values());
        });
        if (value == null) {
            // No value means no data: a leaf set to trigger on no data holds, otherwise it is
            // UNDEFINED rather than FALSE, so it cannot on its own make an OR FALSE.
            return leaf.isTriggerOnNoData() ? TristateBoolean.TRUE : TristateBoolean.UNDEFINED;
        }
        return compare(value, leaf) ? TristateBoolean.TRUE : TristateBoolean.FALSE;
    }

    private static Double functionValue(CalcExpression.MetricElement element, Collection<RawMetricValue> minutes) {
        if (minutes.isEmpty()) {
            return null;
        }
        long sum = 0;
        long count = 0;
        long min = Long.MAX_VALUE;
        long max = Long.MIN_VALUE;
        long current = 0;
        // Minute values are merged: sums and counts are added, and min and max are taken across
        // minutes. For minutes with sum 10, count 2 and sum 20, count 3, the VALUE function gives
        // 30 / 5 = 6.0.
        for (RawMetricValue minute : minutes) {
            sum += minute.getSum();
            count += minute.getCount();
            min = Math.min(min, minute.getMin());
            max = Math.max(max, minute.getMax());
            // Current ends as the last minute iterated; values of a NavigableMap come in ascending
            // key order, so this is the latest minute in the range.
            current = minute.getCurrent();
        }
        switch (element.getFunctionType()) {
            case MIN:
                return (double) min;
            case MAX:
                return (double) max;
            case SUM:
                return (double) sum;
            case COUNT:
            case GROUP_COUNT:
            case OCCURRENCES:
                return (double) count;
            case CURRENT:
                return (double) current;
            case VALUE:
            default:
                // VALUE and any unlisted function give the count-weighted average, or null when
                // the counts add up to zero.
                return count == 0 ? null : (double) sum / count;
        }
    }

    private static boolean compare(double value, PolicyLeafCondition leaf) {
        // The threshold is compared with the value as a double; EQUALS and NOT_EQUALS are exact,
        // so 0.1 + 0.2 does not equal a threshold of 0.3, and any unlisted operator acts as
        // NOT_EQUALS.
        double threshold = leaf.getValue();
        switch (leaf.getOperator()) {
            case LESS_THAN:
                return value < threshold;
            case LESS_THAN_EQUALS:
                return value <= threshold;
            case GREATER_THAN:
                return value > threshold;
            case GREATER_THAN_EQUALS:
                return value >= threshold;
            case EQUALS:
                return value == threshold;
            case NOT_EQUALS:
            default:
                return value != threshold;
        }
    }

    /**
     * Combines the results of the evaluated entities as the condition's aggregation scope says:
     * any one of them, at least a number or a percentage of them; an aggregate scope has one.
     */
    private static TristateBoolean aggregate(PolicyExecutionCriteria criteria, Map<EntityDefinition, PolicyExecutionState> results) {
        if (criteria == null || results.isEmpty()) {
            return TristateBoolean.UNDEFINED;
        }
        int trueCount = 0;
        int falseCount = 0;
        for (PolicyExecutionState state : results.values()) {
            if (state.getResult() == TristateBoolean.TRUE) {
                trueCount++;
            } else if (state.getResult() == TristateBoolean.FALSE) {
                falseCount++;
            }
        }
        EntityAggregationScope scope = criteria.getEntityAggregationScope();
        // A missing scope, or any type other than number or percentage, needs one TRUE entity, as
        // ANY does.
        String type = scope == null ? EntityAggregationScope.ANY : scope.getType();
        int needed;
        if (EntityAggregationScope.NUMBER.equals(type)) {
            needed = Math.max(1, scope.getValue());
        } else if (EntityAggregationScope.PERCENTAGE.equals(type)) {
            // A percentage is rounded up and at least 1: 50 percent of 3 entities needs ceil(1.5)
            // = 2, and 10 percent of 3 needs ceil(0.3) = 1.
            needed = Math.max(1, (int) Math.ceil(results.size() * scope.getValue() / 100.0));
        } else {
            needed = 1;
        }
        // Below the needed count, the result is FALSE once too few entities that are not FALSE
        // remain. With 3 entities and 2 needed, 1 TRUE and 2 FALSE gives FALSE, and 1 TRUE, 1
        // FALSE and 1 UNDEFINED gives UNDEFINED. A needed count above the entity count always
        // gives FALSE.
        if (trueCount >= needed) {
            return TristateBoolean.TRUE;
        }
        // Not enough entities can still turn true.
        return results.size() - falseCount < needed ? TristateBoolean.FALSE : TristateBoolean.UNDEFINED;
    }

    private static Map<EntityDefinition, PolicyExecutionState> violations(Map<EntityDefinition, PolicyExecutionState> results) {
        Map<EntityDefinition, PolicyExecutionState> violations = new LinkedHashMap<>();
        for (Map.Entry<EntityDefinition, PolicyExecutionState> result : results.entrySet()) {
            if (result.getValue().getResult() == TristateBoolean.TRUE) {
                violations.put(result.getKey(), result.getValue());
            }
        }
        return violations;
    }

    /**
     * Counts one item per evaluated entity of each condition type of each affected entity, whether
     * or not the rule is enabled; an affected entity with 3 critical and 2 warning evaluated
     * entities adds 5 from those types.
     */
    private static long countEvalItems(PolicyTemplateCache ptc) {
        long items = 0;
        for (AffectedEntityPolicy aep : ptc.getAffectedEntityPolicies()) {
            for (HealthRuleConditionType type : HealthRuleConditionType.values()) {
                Set<EntityDefinition> evalEntities = aep.getEvalEntities(type);
                if (evalEntities != null) {
                    items += evalEntities.size();
                }
            }
        }
        return items;
    }

    private static java.util.concurrent.ThreadFactory daemon(String name) {
        // Each factory has its own counter, so this pool's threads are named
        // health-rule-evaluator-1, -2 and so on.
        AtomicLong sequence = new AtomicLong();
        return runnable -> {
            Thread thread = new Thread(runnable, name + "-" + sequence.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}
