/*
 * Turns stored health rules into cached evaluation plans: each enabled rule of an application
 * whose rule processing is on is matched against a snapshot of the application's entities, giving
 * the affected entities with their tier ids, and each condition is split into leaf expressions
 * with metric ids resolved by name. Rebuilding a rule keeps the last evaluation state and open
 * incident of every affected entity that is still affected. The start-up load runs on one daemon
 * thread; a periodic monitor call reports its progress and restarts it when any application
 * failed. Rule count and affected entity count are reported on demand.
 */
package com.appdynamics.alerting.healthrules.metadata;

import com.appdynamics.alerting.entitystash.MatchCriteriaSupport;
import com.appdynamics.alerting.entitystash.RelevantAppEntities;
import com.appdynamics.alerting.entitystash.RelevantAppEntitiesFactory;
import com.appdynamics.alerting.healthrules.metadata.calculator.CalcExpression;
import com.appdynamics.alerting.healthrules.metadata.calculator.Expression;
import com.appdynamics.alerting.healthrules.metriccache.HealthRuleMetricDataCache;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.platform.alerting.healthrules.db.PolicyDao;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.util.EntityDefinitionHelper;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.policies.APolicyAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.APolicyCondition;
import com.fenvetra.ee.controller.api.dto.policies.ApplicationDiagnosticDataMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BackendAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.DBServerAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.EntityAggregationScope;
import com.fenvetra.ee.controller.api.dto.policies.ErrorsAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.InfoPointAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.JMXAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.MobileApplicationEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.OtherAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.OverallAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.PolicyBooleanCondition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyExecutionCriteria;
import com.fenvetra.ee.controller.api.dto.policies.PolicyLeafCondition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.dto.policies.SimAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.PolicyEntity;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ejb.TransactionAttributeType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the enabled health rules of the applications whose rule processing is on into the
 * {@link PolicyCache}: for each health rule, the entities it affects as they are now, and for
 * each of those the entities its critical and warning conditions are evaluated on, with the
 * calculated leaf conditions. At start all applications are loaded on a background thread.
 */
@Singleton
public class HealthRuleCacheManagerImpl implements HealthRuleCacheManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(HealthRuleCacheManagerImpl.class);

    /**
     * Metric paths, pipe-separated, under which cache size and start-up progress are reported as
     * observed values.
     */
    static final String HEALTH_RULE_COUNT_METRIC_PATH = "Health Rules|Cache|Health Rule Count";
    static final String AFFECTED_ENTITY_COUNT_METRIC_PATH = "Health Rules|Cache|Affected Entity Count";
    static final String PENDING_APPLICATIONS_METRIC_PATH = "Health Rules|Cache|Applications Pending Load";

    private final IPersistenceManager persistenceManager;
    private final PolicyDao policyDao;
    private final IMetadataCache metadataCache;
    private final IApplicationManagerInternal applicationManager;
    private final RelevantAppEntitiesFactory relevantAppEntitiesFactory;
    private final HealthRuleMetricDataCache metricDataCache;
    private final EntityDefinitionHelper entityDefinitionHelper;

    /**
     * One daemon thread runs loads one after another and doesn't keep the JVM from exiting; its
     * name makes the load visible in thread dumps.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "health-rule-cache-loader");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Count of applications the current start-up load has not finished yet; set before the task is
     * submitted and decremented per application, failures included.
     */
    private final AtomicInteger applicationsPending = new AtomicInteger();
    /**
     * Volatile so the monitor can read the load future and its start time without taking the lock
     * init holds.
     */
    private volatile Future<?> asyncLoad;
    private volatile long asyncLoadStart;

    @Inject
    public HealthRuleCacheManagerImpl(IPersistenceManager persistenceManager, PolicyDao policyDao,
                                      IMetadataCache metadataCache, IApplicationManagerInternal applicationManager,
                                      RelevantAppEntitiesFactory relevantAppEntitiesFactory,
                                      HealthRuleMetricDataCache metricDataCache, EntityDefinitionHelper entityDefinitionHelper) {
        this.persistenceManager = persistenceManager;
        this.policyDao = policyDao;
        this.metadataCache = metadataCache;
        this.applicationManager = applicationManager;
        this.relevantAppEntitiesFactory = relevantAppEntitiesFactory;
        this.metricDataCache = metricDataCache;
        this.entityDefinitionHelper = entityDefinitionHelper;
    }

    @Override
    public void reloadHealthRuleIntoCache(long appId, long healthRuleId) {
        // REQUIRED joins the caller's transaction or starts one, so the entity lookup and its
        // conversion to a DTO run inside a transaction.
        persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, () -> {
            PolicyEntity entity = policyDao.findById(healthRuleId);
            // A rule that is gone, marked for deletion, disabled, or belongs to an application
            // with rule processing off is dropped from the cache; the null check comes first so
            // the other tests never see a null entity.
            if (entity == null || entity.isMarkForDelete() || !entity.isEnabled() || !isRuleProcessingEnabled(appId)) {
                PolicyCache.removeFromCache(healthRuleId);
                return null;
            }
            PolicyTemplate healthRule = entity.toDTO();
            // A fresh entity snapshot is taken for this one rule, so its affected entities reflect
            // the application as it is now.
            PolicyCache.addToCache(healthRuleId, build(healthRule, relevantAppEntitiesFactory.createStash(appId)));
            LOGGER.debug("Loaded health rule {} of application {} into the cache", healthRuleId, appId);
            return null;
        });
    }

    @Override
    public void reloadHealthRulesIntoCache(long appId) {
        persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, () -> {
            // Ids rebuilt in this pass; any cached rule of the application outside this set is
            // swept out below.
            Set<Long> loaded = new HashSet<>();
            if (isRuleProcessingEnabled(appId)) {
                List<PolicyEntity> entities = policyDao.findByApplicationId(appId);
                // One snapshot serves every rule of the application; it is skipped when there are
                // no rules, in which case build is never called with the null.
                RelevantAppEntities stash = entities.isEmpty() ? null : relevantAppEntitiesFactory.createStash(appId);
                for (PolicyEntity entity : entities) {
                    // Disabled rules are not added to the loaded set, so a disabled rule still in
                    // the cache is removed by the sweep.
                    if (entity.isEnabled()) {
                        PolicyTemplate healthRule = entity.toDTO();
                        PolicyCache.addToCache(healthRule.getId(), build(healthRule, stash));
                        loaded.add(healthRule.getId());
                    }
                }
            }
            // Health rules of the application that are cached but no longer loaded leave the cache.
            for (PolicyTemplateCache cached : new ArrayList<>(PolicyCache.getAll())) {
                // Iterating a copy of the cached rules keeps the removals below from changing the
                // collection being walked; with processing off, loaded is empty and every cached
                // rule of the application is removed.
                PolicyTemplate healthRule = cached.getPolicy();
                if (healthRule.getApplicationId() == appId && !loaded.contains(healthRule.getId())) {
                    PolicyCache.removeFromCache(healthRule.getId());
                }
            }
            LOGGER.debug("Loaded {} health rules of application {} into the cache", loaded.size(), appId);
            return null;
        });
    }

    @Override
    public synchronized void init() {
        // Being synchronized, together with this running check, lets concurrent calls start at
        // most one load; a finished load, failed or not, lets a new one begin.
        Future<?> running = asyncLoad;
        if (running != null && !running.isDone()) {
            return;
        }
        // The ids are copied now so the background task walks a fixed list even if applications
        // are added meanwhile.
        Collection<Long> applicationIds = new ArrayList<>(applicationManager.getAllActiveApplicationIds());
        // Pending is set before submit so the monitor never sees a stale count for the new load.
        applicationsPending.set(applicationIds.size());
        asyncLoadStart = System.currentTimeMillis();
        LOGGER.info("Loading the health rules of {} applications into the cache", applicationIds.size());
        asyncLoad = loader.submit(() -> {
            int failed = 0;
            for (Long appId : applicationIds) {
                // Each application is loaded in its own transaction; a RuntimeException is counted
                // and logged and the loop moves on to the next application.
                try {
                    reloadHealthRulesIntoCache(appId);
                } catch (RuntimeException e) {
                    failed++;
                    LOGGER.error("Failed to load the health rules of application {} into the cache", appId, e);
                } finally {
                    // Decrementing in finally brings pending to 0 at the end whether applications
                    // failed or not.
                    applicationsPending.decrementAndGet();
                }
            }
            LOGGER.info("Loaded {} health rules of {} applications into the cache in {} ms ({} applications failed)",
                    PolicyCache.getAll().size(), applicationIds.size(), System.currentTimeMillis() - asyncLoadStart, failed);
            // Throwing makes the future complete exceptionally, which the monitor reads as an
            // ExecutionException and answers by calling init again; e.g. 10 applications with 2
            // failures end with pending 0 and a message naming 2, and the next load reloads every
            // active application, not only those 2.
            if (failed > 0) {
                throw new IllegalStateException("Health rules of " + failed + " applications were not loaded");
            }
            return null;
        });
    }

    @Override
    public void reportMetrics() {
        Collection<PolicyTemplateCache> cached = PolicyCache.getAll();
        // Sums affected entity policies over all cached rules; e.g. rules with 4, 0 and 2 affected
        // entities report a count of 3 rules and 6 affected entities.
        long affectedEntities = 0;
        for (PolicyTemplateCache healthRule : cached) {
            affectedEntities += healthRule.getAffectedEntityPolicies().size();
        }
        AgentReportingHelper.reportObservedMetric(HEALTH_RULE_COUNT_METRIC_PATH, cached.size());
        AgentReportingHelper.reportObservedMetric(AFFECTED_ENTITY_COUNT_METRIC_PATH, affectedEntities);
    }

    /**
     * Reports how many applications the start-up load has left; when the load ended with
     * applications that failed to load, it is started again.
     */
    @Override
    public void monitorAsyncLoadHealthRulesIntoCache() {
        Future<?> running = asyncLoad;
        // Before init has run there is no load and nothing is reported.
        if (running == null) {
            return;
        }
        // Pending is reported on every call, so once a load has ended it shows 0.
        AgentReportingHelper.reportObservedMetric(PENDING_APPLICATIONS_METRIC_PATH, applicationsPending.get());
        if (!running.isDone()) {
            LOGGER.info("Health rule cache load running for {} ms, {} applications pending",
                    System.currentTimeMillis() - asyncLoadStart, applicationsPending.get());
            return;
        }
        try {
            // get does not block here, since the future is done; it only surfaces the task's
            // outcome.
            running.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller instead of swallowing it.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            LOGGER.warn("Health rule cache load incomplete, loading again: {}", e.getCause().getMessage());
            // init takes the lock and finds the load done, so it starts a new full load and resets
            // pending.
            init();
        }
    }

    private boolean isRuleProcessingEnabled(long appId) {
        // An application missing from the metadata cache counts as disabled; when the field is
        // absent from the message, processing counts as on, otherwise its value decides.
        ApplicationProto.Application application = metadataCache.getApplicationById(appId);
        return application != null
                && (!application.hasRuleProcessingEnabled() || application.getRuleProcessingEnabled());
    }

    private PolicyTemplateCache build(PolicyTemplate healthRule, RelevantAppEntities stash) {
        // The previous cached rule is read before the new one replaces it, so per-entity
        // evaluation state can be carried over.
        PolicyTemplateCache previous = PolicyCache.getPolicyTemplateCache(healthRule.getId());
        List<AffectedEntityPolicy> policies = new ArrayList<>();
        for (Map.Entry<EntityDefinition, Long> affected : getAffectedEntities(healthRule, stash).entrySet()) {
            // the name the incidents and events of the affected entity give it
            entityDefinitionHelper.setEntityDefinitionPrettyToString(affected.getKey());
            // An affected entity keeps its last result, violation end and open incident only when
            // an equal EntityDefinition was affected before; entities no longer affected lose
            // their state with the old cache.
            AffectedEntityPolicyImpl aep = new AffectedEntityPolicyImpl(affected.getKey(), affected.getValue());
            AffectedEntityPolicy previousAep = previous == null ? null : previous.getAffectedEntityPolicy(affected.getKey());
            if (previousAep instanceof AffectedEntityPolicyImpl) {
                aep.carryOverState((AffectedEntityPolicyImpl) previousAep);
            }
            // Critical is added before warning; a rule without one of them leaves that type unset,
            // so getEvalEntities returns null for it.
            addExecutionCriteria(aep, HealthRuleConditionType.CRITICAL, healthRule.getCritical(), stash);
            addExecutionCriteria(aep, HealthRuleConditionType.WARNING, healthRule.getWarning(), stash);
            policies.add(aep);
        }
        return new PolicyTemplateCacheImpl(healthRule, policies);
    }

    /**
     * A condition scoped to each node of a tier is evaluated on the nodes of an affected tier;
     * otherwise the condition is evaluated on the affected entity itself.
     */
    private void addExecutionCriteria(AffectedEntityPolicyImpl aep, HealthRuleConditionType conditionType,
                                      PolicyExecutionCriteria criteria, RelevantAppEntities stash) {
        // A missing criteria, or a criteria without a condition, leaves the condition type unset
        // on the policy.
        if (criteria == null || criteria.getCondition() == null) {
            return;
        }
        Map<PolicyLeafCondition, Expression> expressions = new LinkedHashMap<>();
        // Leaves keep the depth-first order of getLeafConditions; each metric name is resolved to
        // an id through the metadata cache for the snapshot's application.
        for (PolicyLeafCondition leaf : getLeafConditions(criteria.getCondition(), new ArrayList<>())) {
            expressions.put(leaf, CalcExpression.of(leaf.getMetricExpression(),
                    metricName -> metadataCache.getMetricIdByName(stash.getApplicationId(), metricName)));
        }
        // One criteria cache is shared by every evaluation entity of this condition, as the
        // expressions don't depend on the entity.
        ExecutionCriteriaCache ecc = new ExecutionCriteriaCacheImpl(expressions, metricDataCache);

        EntityDefinition affected = aep.getAffectedEntity();
        EntityAggregationScope scope = criteria.getEntityAggregationScope();
        Map<EntityDefinition, ExecutionCriteriaCache> byEvalEntity = new LinkedHashMap<>();
        // A tier whose scope is set and not AGGREGATE is split into its nodes; e.g. tier 7, with
        // nodes 11 and 12 in tier 7 and node 13 in tier 8, yields nodes 11 and 12. A tier without
        // nodes yields an empty map, so getEvalEntities returns an empty set rather than null.
        if (affected.getEntityType() == EntityType.APPLICATION_COMPONENT && scope != null
                && !EntityAggregationScope.AGGREGATE.equals(scope.getType())) {
            for (Map.Entry<Long, Long> node : stash.getNodeComponentIds().entrySet()) {
                // The null check comes before the comparison, which unboxes the node's tier id.
                if (node.getValue() != null && node.getValue() == affected.getEntityId()) {
                    byEvalEntity.put(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, node.getKey()), ecc);
                }
            }
        } else {
            // A missing scope, an AGGREGATE scope, or any affected entity that is not a tier is
            // evaluated as itself.
            byEvalEntity.put(affected, ecc);
        }
        aep.setExecutionCriteria(conditionType, byEvalEntity);
    }

    private static List<PolicyLeafCondition> getLeafConditions(APolicyCondition condition, List<PolicyLeafCondition> leaves) {
        // Collects leaves depth first, first operand before second; e.g. A AND (B OR C) gives A,
        // B, C. Condition kinds other than leaf and boolean add nothing.
        if (condition instanceof PolicyLeafCondition) {
            leaves.add((PolicyLeafCondition) condition);
        } else if (condition instanceof PolicyBooleanCondition) {
            PolicyBooleanCondition booleanCondition = (PolicyBooleanCondition) condition;
            if (booleanCondition.getCondition1() != null) {
                getLeafConditions(booleanCondition.getCondition1(), leaves);
            }
            if (booleanCondition.getCondition2() != null) {
                getLeafConditions(booleanCondition.getCondition2(), leaves);
            }
        }
        return leaves;
    }

    /**
     * @return each entity the health rule affects now, with the tier it belongs to (0 for none)
     */
    private static Map<EntityDefinition, Long> getAffectedEntities(PolicyTemplate healthRule, RelevantAppEntities stash) {
        long appId = healthRule.getApplicationId();
        APolicyAffectedEntityMatchCriteria mc = healthRule.getAffectedEntityDefinitionRule();
        Map<EntityDefinition, Long> affected = new LinkedHashMap<>();
        // Without a match criteria the rule affects the application itself, with tier id 0.
        if (mc == null) {
            affected.put(new EntityDefinition(EntityType.APPLICATION, appId), 0L);
        } else if (mc instanceof OverallAffectedEntityMatchCriteria) {
            // Overall, infrastructure and JMX matches may give tiers or nodes, so their tier ids
            // come from putTiersOrNodes.
            putTiersOrNodes(affected, MatchCriteriaSupport.getMatchCriteriaOverallEntityDefs(stash,
                    (OverallAffectedEntityMatchCriteria) mc, appId), stash);
        } else if (mc instanceof InfrastructureAffectedEntityMatchCriteria) {
            putTiersOrNodes(affected, MatchCriteriaSupport.getMatchCriteriaInfraEntityDefs(stash,
                    (InfrastructureAffectedEntityMatchCriteria) mc), stash);
        } else if (mc instanceof BTAffectedEntityMatchCriteria) {
            for (BusinessTransaction bt : MatchCriteriaSupport.getMatchCriteriaBts(stash, (BTAffectedEntityMatchCriteria) mc).values()) {
                // Business transactions, backends, errors and diagnostic data carry their own tier
                // id.
                affected.put(new EntityDefinition(EntityType.BUSINESS_TRANSACTION, bt.getId()), bt.getComponentId());
            }
        } else if (mc instanceof BackendAffectedEntityMatchCriteria) {
            for (UnresolvedBackendCallInfo backend : MatchCriteriaSupport.getMatchCriteriaBackends(stash,
                    (BackendAffectedEntityMatchCriteria) mc).values()) {
                affected.put(new EntityDefinition(EntityType.BACKEND, backend.getId()), backend.getApplicationComponentId());
            }
        } else if (mc instanceof ErrorsAffectedEntityMatchCriteria) {
            for (ApplicationDiagnosticData error : MatchCriteriaSupport.getMatchCriteriaErrorADDs(stash,
                    (ErrorsAffectedEntityMatchCriteria) mc).values()) {
                affected.put(new EntityDefinition(EntityType.ERROR, error.getId()), error.getApplicationComponentId());
            }
        } else if (mc instanceof ApplicationDiagnosticDataMatchCriteria) {
            for (ApplicationDiagnosticData add : MatchCriteriaSupport.getMatchCriteriaADDs(stash,
                    (ApplicationDiagnosticDataMatchCriteria) mc).values()) {
                affected.put(new EntityDefinition(EntityType.APPLICATION_DIAGNOSTIC_DATA, add.getId()),
                        add.getApplicationComponentId());
            }
        } else if (mc instanceof DBServerAffectedEntityMatchCriteria) {
            for (Long id : MatchCriteriaSupport.getMatchCriteriaDBServers(stash, (DBServerAffectedEntityMatchCriteria) mc).keySet()) {
                // Database servers, info points and mobile applications get tier id 0.
                affected.put(new EntityDefinition(EntityType.DB_SERVER, id), 0L);
            }
        } else if (mc instanceof InfoPointAffectedEntityMatchCriteria) {
            for (Long id : MatchCriteriaSupport.getMatchCriteriaInfoPoints(stash, (InfoPointAffectedEntityMatchCriteria) mc).keySet()) {
                affected.put(new EntityDefinition(EntityType.INFO_POINT, id), 0L);
            }
        } else if (mc instanceof MobileApplicationEntityMatchCriteria) {
            for (Long id : MatchCriteriaSupport.getMatchCriteriaMobileApps(stash, (MobileApplicationEntityMatchCriteria) mc).keySet()) {
                affected.put(new EntityDefinition(EntityType.MOBILE_APPLICATION, id), 0L);
            }
        } else if (mc instanceof SimAffectedEntityMatchCriteria) {
            for (EntityDefinition machine : MatchCriteriaSupport.getMatchCriteriaSimEntityDefs(stash, (SimAffectedEntityMatchCriteria) mc)) {
                // A machine's tier comes from the snapshot's machine-to-tier map, 0 when the
                // machine is not in it.
                Long tierId = stash.getMachineInstanceComponentIds().get(machine.getEntityId());
                affected.put(machine, tierId == null ? 0L : tierId);
            }
        } else if (mc instanceof JMXAffectedEntityMatchCriteria) {
            putTiersOrNodes(affected, MatchCriteriaSupport.getJmxAffectedEntityMatchCriteriaEntityDefs(stash,
                    (JMXAffectedEntityMatchCriteria) mc), stash);
        } else if (mc instanceof OtherAffectedEntityMatchCriteria) {
            EntityDefinition entity = ((OtherAffectedEntityMatchCriteria) mc).getAffectedEntity();
            if (entity != null) {
                // Only a non-null entity is added; a null one leaves the rule with no affected
                // entities.
                affected.put(entity, 0L);
            }
        } else {
            // An unknown kind is logged and returns an empty map, so the rule is cached with no
            // affected entity policies.
            LOGGER.warn("Health rule {} has an affected entity criteria of unknown kind {}", healthRule.getId(), mc.getClass());
        }
        // The LinkedHashMap keeps entities in the order the matches returned them.
        return affected;
    }

    private static void putTiersOrNodes(Map<EntityDefinition, Long> affected, Set<EntityDefinition> entities,
                                        RelevantAppEntities stash) {
        for (EntityDefinition entity : entities) {
            // A tier maps to its own id, a node to its tier from the snapshot or 0 when unknown,
            // any other entity to 0; e.g. node 11 in tier 7 gives 7.
            long tierId = 0L;
            if (entity.getEntityType() == EntityType.APPLICATION_COMPONENT) {
                tierId = entity.getEntityId();
            } else if (entity.getEntityType() == EntityType.APPLICATION_COMPONENT_NODE) {
                Long nodeTierId = stash.getNodeComponentIds().get(entity.getEntityId());
                tierId = nodeTierId == null ? 0L : nodeTierId;
            }
            affected.put(entity, tierId);
        }
    }
}
