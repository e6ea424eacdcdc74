/*
 * Carries out operator actions on health rules against the in-memory PolicyCache: it inspects and
 * dumps cached rules, drops one rule from the cache, reloads rules, queues a delete event and
 * closes incidents. Reads go straight to static PolicyCache lookups. Changes go through the
 * injected HealthRuleCacheManager or event bus, or through IncidentManager and
 * EventReactorProcessorInternal, which are fetched from the global injector at call time. The
 * class keeps no mutable state between calls, so each method stands alone, and it returns JSON or
 * plain text meant for a person to read.
 */
package com.appdynamics.platform.alerting.operator;

import com.appdynamics.alerting.healthrules.metadata.AffectedEntityPolicy;
import com.appdynamics.alerting.healthrules.metadata.ExecutionCriteriaCache;
import com.appdynamics.alerting.healthrules.metadata.HealthRuleCacheManager;
import com.appdynamics.alerting.healthrules.metadata.HealthRuleConditionType;
import com.appdynamics.alerting.healthrules.metadata.HealthRuleEvalResult;
import com.appdynamics.alerting.healthrules.metadata.PolicyCache;
import com.appdynamics.alerting.healthrules.metadata.PolicyTemplateCache;
import com.appdynamics.alerting.healthrules.metadata.calculator.Expression;
import com.appdynamics.alerting.healthrules.metadata.event.handlers.PolicyEvent;
import com.appdynamics.alerting.incidents.api.IncidentManager;
import com.appdynamics.alerting.operator.api.HealthRuleOperator;
import com.appdynamics.alerting.policies.api.internal.EventReactorProcessorInternal;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyLeafCondition;
import com.fenvetra.ee.controller.api.dto.policies.TristateBoolean;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

class HealthRuleOperatorImpl implements HealthRuleOperator {

    private static final Logger LOGGER = Logger.getLogger(HealthRuleOperatorImpl.class.getName());

    /**
     * Performs the single-rule and whole-application reloads that reloadHealthRules requests.
     */
    private final HealthRuleCacheManager healthRuleCacheManager;
    /**
     * Receives the delete events queued by disableHealthRule.
     */
    private final IEventProcessorBus eventProcessorBus;

    @Inject
    public HealthRuleOperatorImpl(HealthRuleCacheManager healthRuleCacheManager, IEventProcessorBus eventProcessorBus) {
        this.healthRuleCacheManager = healthRuleCacheManager;
        this.eventProcessorBus = eventProcessorBus;
    }

    @Override
    public boolean removeHrFromCache(long healthRuleId) {
        // removeFromCache returns the template it took out, so a null means the cache held nothing
        // for this id and the method returns false.
        PolicyTemplateCache policyTemplateCache = PolicyCache.removeFromCache(healthRuleId);
        return policyTemplateCache != null;
    }


    @Override
    public JSONArray getAffectedEntities(List<Long> healthRuleIds) {
        // Builds one JSON object for each requested id, in request order. An id that is
        // non-positive or not cached gets an error object instead of being dropped, so [7, 0]
        // yields an entry for 7 with its name and entity list, then {id:0, error:"Invalid health
        // rule id"}.
        JSONArray resultJSON = new JSONArray();
        for (Long hrId : healthRuleIds) {
            JSONObject elem = new JSONObject();

            // Ids of zero or less are rejected before any cache lookup.
            if (hrId <= 0) {
                elem.accumulate("id", hrId);
                elem.accumulate("error", "Invalid health rule id");
                resultJSON.add(elem);
                continue;
            }

            PolicyTemplateCache hr = PolicyCache.getPolicyTemplateCache(hrId);
            if (hr == null) {
                elem.accumulate("id", hrId);
                elem.accumulate("error", "No such health rule exists");
                resultJSON.add(elem);
                continue;
            }

            // Each affected entity is reduced to its id and type.
            JSONArray aeps = new JSONArray();

            for (AffectedEntityPolicy aep : hr.getAffectedEntityPolicies()) {
                EntityDefinition entityDefinition = aep.getAffectedEntity();
                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("entityId", entityDefinition.getEntityId());
                jsonObject.accumulate("entityType", entityDefinition.getEntityType());
                aeps.add(jsonObject);
            }

            elem.accumulate("id", hrId);
            elem.accumulate("name", hr.getPolicy().getName());
            elem.accumulate("affectedEntityPolicies", aeps);
            resultJSON.add(elem);
            // Logs the entity list at INFO, but only for ids that resolve to a cached rule.
            LOGGER.log(Level.INFO,
                    "getAffectedEntityInPolicyCache: Getting affected entities for " + hrId + ":"
                            + elem.get("affectedEntityPolicies"));
        }
        return resultJSON;
    }

    @Override
    public void disableHealthRule(long accountId, long appId, long healthRuleId) {
        // Nothing is deleted here: a DELETE PolicyEvent carrying the account, application and rule
        // ids is put on the bus for its consumers to act on.
        PolicyEvent policyDeleteEvent = new PolicyEvent(ApplicationMetricTreeEventType.DELETE, accountId, appId,
                healthRuleId);
        eventProcessorBus.forceEnqueueEvent(policyDeleteEvent);
    }

    @Override
    public void reloadHealthRules(long appId, long healthRuleId) throws ServerException {
        // A healthRuleId of 0 reloads every rule of the application; any other value reloads only
        // that rule.
        if (healthRuleId != 0) {
            healthRuleCacheManager.reloadHealthRuleIntoCache(appId, healthRuleId);
        } else {
            healthRuleCacheManager.reloadHealthRulesIntoCache(appId);
        }
    }

    @Override
    public void purgeStaleIncidents() {
        // IncidentManager is looked up from the global injector on each call instead of being
        // injected through the constructor.
        IncidentManager incidentManager = GuiceEJBInjectorHolder.getInjector().getInstance(IncidentManager.class);
        incidentManager.purgeIncidents();
    }

    @Override
    public String logPolicyExecutionDetails(List<Long> healthRuleIds) {

        // Appends one delimited section per rule. The metric id set below is shared across all
        // rules and conditions, so each METRIC ID SET line shows every id gathered so far, not
        // only the ids of that expression.
        StringBuilder result = new StringBuilder();
        //Start logging

        HashSet<Long> metricIdsSet = Sets.newHashSet();

        for (long healthRuleId : healthRuleIds) {
            LOGGER.log(Level.INFO, "Fetching logs for healthRuleId " + healthRuleId);
            result.append("---------------------STARTING LOGS FOR HEALTH RULE ").append(healthRuleId)
                    .append(" --------------------\n");
            PolicyTemplateCache policyTemplateCache = PolicyCache.getPolicyTemplateCache(healthRuleId);
            // A missing rule ends the whole method at once with the text built so far, so ids
            // after it in the list are not reported.
            if (policyTemplateCache == null) {
                result.append("No health rule found for id ").append(healthRuleId).append("\n");
                result.append("---------------------END OF LOGS FOR HEALTH RULE ").append(healthRuleId)
                        .append("--------------------\n");
                return result.toString();
            }
            // For each affected entity, prints its header lines, then the critical and then the
            // warning criteria of every eval entity.
            for (AffectedEntityPolicy affectedEntityPolicy : policyTemplateCache.getAffectedEntityPolicies()) {
                EntityDefinition entityDefinition = affectedEntityPolicy.getAffectedEntity();
                result.append("ENTITY DEFINITION -> ").append(entityDefinition.toString());

                result.append("AFFECTED ENTITY POLICY -> COMPONENT ID ").append(affectedEntityPolicy.getComponentId())
                        .append("\n");
                result.append("AFFECTED ENTITY POLICY -> LAST EVAL RESULT ")
                        .append(affectedEntityPolicy.getLastEvalResult().getHealth()).append("\n");
                result.append("AFFECTED ENTITY POLICY -> LAST END TIME FOR VIOLATION ")
                        .append(affectedEntityPolicy.getLastEndTimeForViolation()).append("\n");

                // getEvalEntities can return null for a condition type, and that type is then
                // skipped; the warning block below repeats the same steps for WARNING.
                Set<EntityDefinition> criticalEvalEntities = affectedEntityPolicy.getEvalEntities(HealthRuleConditionType.CRITICAL);
                if (criticalEvalEntities != null) {
                    for (EntityDefinition criticalEvalEntity : criticalEvalEntities) {
                        ExecutionCriteriaCache criticalCriteria = affectedEntityPolicy.getExecutionCriteriaCache(HealthRuleConditionType.CRITICAL, criticalEvalEntity);
                        result.append("CRITICAL CRITERIA -> ").append(criticalCriteria.toString()).append("\n");

                        Set<Map.Entry<PolicyLeafCondition, Expression>> expressionEntrySet = criticalCriteria.getConditionVsCalcExpression()
                                .entrySet();
                        for (Map.Entry<PolicyLeafCondition, Expression> expressionEntry : expressionEntrySet) {
                            Expression expression = expressionEntry.getValue();
                            result.append("CRITICAL CRITERIA -> EXPRESSION -> ").append(expression.toString()).append("\n");
                            
                            // Merges the expression's metric ids into the running set; ids {1,2}
                            // followed by {2,3} leave {1,2,3}, and the set is printed after each
                            // expression.
                            metricIdsSet.addAll(Sets.newHashSet(expression.getMetricIds()));
                            result.append("CRITICAL CRITERIA -> METRIC ID SET -> ").append(metricIdsSet).append("\n");
                        }
                    }
                }

                Set<EntityDefinition> warningEvalEntities = affectedEntityPolicy.getEvalEntities(HealthRuleConditionType.WARNING);
                if (warningEvalEntities != null) {
                    for (EntityDefinition warningEvalEntity : warningEvalEntities) {
                        ExecutionCriteriaCache warningCriteria = affectedEntityPolicy.getExecutionCriteriaCache(HealthRuleConditionType.WARNING, warningEvalEntity);
                        result.append("WARNING CRITERIA -> ").append(warningCriteria.toString()).append("\n");

                        Set<Map.Entry<PolicyLeafCondition, Expression>> expressionEntrySet = warningCriteria.getConditionVsCalcExpression()
                                .entrySet();
                        for (Map.Entry<PolicyLeafCondition, Expression> expressionEntry : expressionEntrySet) {
                            Expression expression = expressionEntry.getValue();
                            result.append("WARNING CRITERIA -> EXPRESSION -> ").append(expression).append("\n");
                            
                            metricIdsSet.addAll(Sets.newHashSet(expression.getMetricIds()));
                            result.append("WARNING CRITERIA -> METRIC ID SET -> ").append(metricIdsSet).append("\n");
                        }
                    }
                }

            }

            result.append("---------------------END OF LOGS FOR HEALTH RULE ").append(healthRuleId)
                    .append("--------------------\n");
        }

        //End logging
        return result.toString();
    }


    /**
     * Resolves the open incident of the given health rule and affected entity.
     *
     * @return the id of the resolved incident, or a message when nothing was resolved
     */
    @Override
    public String resolveOpenIncidents(long healthRuleId, EntityDefinition affectedEntity, PerformanceState prevHealth) {

        // The injector lookup runs before the cache check, so it happens even for an unknown rule
        // id.
        IncidentManager incidentManager = GuiceEJBInjectorHolder.getInjector().getInstance(IncidentManager.class);
        final String result;
        PolicyTemplateCache ptc;
        // A rule id that is not in the cache returns a fixed message and never calls the incident
        // manager.
        if ((ptc = PolicyCache.getPolicyTemplateCache(healthRuleId)) == null) {
            result = "Invalid health rule";
        } else {
            long time = ClockUtils.getCurrentTime();
            TristateBoolean tristateBooleanTrue = TristateBoolean.TRUE;
            TristateBoolean tristateBooleanFalse = TristateBoolean.FALSE;

            // Builds a fresh evaluation result whose three time fields all hold the current time;
            // its other arguments are the fixed TRUE and FALSE flags, empty maps and true.
            HealthRuleEvalResult latestEvalResult = new HealthRuleEvalResult(null, time, time, time,
                    tristateBooleanTrue, Collections.emptyMap(), tristateBooleanFalse,
                    Collections.emptyMap(), true);
            Long incidentId = null;
            try {
                // Passes the rule's policy, the given entity and the caller's previous health; the
                // last two arguments are always null and false.
                incidentId = incidentManager.resolveHealthRuleViolation(
                        ptc.getPolicy(),
                        affectedEntity,
                        prevHealth,
                        latestEvalResult,
                        null,
                        false
                );
            } catch (ServerException e) {
                // The exception is logged and swallowed, which leaves incidentId null.
                LOGGER.log(Level.SEVERE, "IncidentManager threw ServerException when attempting to close open events", e);
                e.printStackTrace();
            }
            // A null id, whether returned by the call or left after a caught exception, yields the
            // "Nothing to do" text naming the rule and the entity.
            if (incidentId != null) {
                result = String.valueOf(incidentId);
            } else {
                result = "Nothing to do for hrId " + healthRuleId + "; entity [" + affectedEntity.toString() + "]";
            }
        }
        return result;
    }

    @Override
    public void addEventTypeForEventReactorProcessing(EventType eventType) {
        // The processor comes from the global injector at call time; the event type is registered
        // with it and then logged at INFO.
        EventReactorProcessorInternal eventReactorProcessor =
                GuiceEJBInjectorHolder.getInjector().getInstance(EventReactorProcessorInternal.class);
        eventReactorProcessor.addEventTypeForEventReactorProcessor(eventType);
        LOGGER.log(Level.INFO, "Added event type " + eventType.name() + " for event reactor processor.");
    }
}
