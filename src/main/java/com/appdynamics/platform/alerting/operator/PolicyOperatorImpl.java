/*
 * Renders a text dump of cached health-rule policies, followed by the current event bus queue
 * size. fetchHealthRuleFromPolicyCache asks IPolicyManagerInternal for the cached templates, and
 * printPolicyCache then walks each policy. printaep handles each affected entity, printecc each
 * criteria set with its leaf conditions and compiled metric ids, and printExpression recurses
 * through a condition's metric expression tree. Every helper appends to one StringBuilder passed
 * down the chain, so the output order follows that nesting. Both collaborators are field-injected,
 * so the class works only when Guice builds it.
 */
package com.appdynamics.platform.alerting.operator;

import com.appdynamics.alerting.entitystash.MatchCriteriaSupport;
import com.appdynamics.alerting.healthrules.metadata.AffectedEntityPolicy;
import com.appdynamics.alerting.healthrules.metadata.ExecutionCriteriaCache;
import com.appdynamics.alerting.healthrules.metadata.HealthRuleConditionType;
import com.appdynamics.alerting.healthrules.metadata.PolicyTemplateCache;
import com.appdynamics.alerting.healthrules.metadata.calculator.Expression;
import com.appdynamics.alerting.healthrules.metadata.calculator.ExpressionElement;
import com.appdynamics.alerting.healthrules.metadata.calculator.MetricExpressionElement;
import com.appdynamics.alerting.operator.api.PolicyOperator;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.AbstractMetricDefinition;
import com.fenvetra.ee.controller.api.dto.policies.BooleanMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.LeafMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.PolicyLeafCondition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.beans.model.IPolicyManagerInternal;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolicyOperatorImpl implements PolicyOperator {
    private static final Logger logger = LoggerFactory.getLogger(PolicyOperatorImpl.class);

    @Inject
    private IPolicyManagerInternal policyMgr;

    @Inject
    private IEventProcessorBus eventBus;

    @Override
    public String fetchHealthRuleFromPolicyCache(long policyId) {
        // A policyId of 0 leaves the filter null, and getPoliciesFromCache decides what a null
        // filter means; any other id asks for just that policy.
        long[] policies = null;
        if(policyId != 0) {
            policies = new long[] {policyId};
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Starts as an empty array so that, when the fetch throws, printing still runs and adds
        // "Not found anything in cache" after the error text.
        PolicyTemplateCache[] cached = new PolicyTemplateCache[0];
        try {
            cached = policyMgr.getPoliciesFromCache(policies);
        } catch (ServerException e) {
            logger.error("Exception message {}", e.getMessage());
            stringBuilder.append("Exception occurred while fetching health rules");
        }
        printPolicyCache(cached, stringBuilder);
        // The event bus queue size is appended on every path, including after a failed fetch.
        stringBuilder.append("Event Bus Size: ").append(eventBus.getEventQueueSize()).append("\n");
        return stringBuilder.toString();
    }

    private void printPolicyCache(PolicyTemplateCache[] cached, StringBuilder stringBuilder) {
        // ArrayUtils.isEmpty treats a null array and a zero-length array the same way.
        if (ArrayUtils.isEmpty(cached)) {
            stringBuilder.append("Not found anything in cache").append("\n");
            return;
        }

        for (PolicyTemplateCache cache : cached) {
            stringBuilder.append("============START POLICY======================").append("\n");
            // A null entry in the array still gets its START and END markers but no details.
            if (cache != null) {
                stringBuilder.append("Policy Name: ").append(cache.getPolicy().getName()).append("\n");
                stringBuilder.append("Policy id: ").append(cache.getPolicy().getId()).append("\n");
                stringBuilder.append("Application: ").append(cache.getPolicy().getApplicationId()).append("\n");
                // Printed as the negation of isAlwaysEnabled, so a policy that is always enabled
                // shows false here.
                stringBuilder.append("Rule Schedule Enabled: ").append(cache.getPolicy().isAlwaysEnabled() == false).append("\n");
                for (AffectedEntityPolicy aep : cache.getAffectedEntityPolicies()) {
                    EntityDefinition key = aep.getAffectedEntity();
                    stringBuilder.append("Affected Entity : ").append(key.toString()).append("\n");
                    printaep(aep, stringBuilder);
                }
            }

            stringBuilder.append("============END POLICY======================").append("\n");

        }
    }

    private void printaep(AffectedEntityPolicy aep, StringBuilder stringBuilder) {
        stringBuilder.append("-----------Start Component--------------").append("\n");
        stringBuilder.append("componentId: ").append(aep.getComponentId()).append("\n");
        // Each condition type is printed only when getEvalEntities returns non-null; printecc then
        // fetches the same set again and iterates over it.
        Set<EntityDefinition> criticalCriteriaMap = aep.getEvalEntities(HealthRuleConditionType.CRITICAL);
        if (criticalCriteriaMap != null) {
            stringBuilder.append("Critical: ").append("\n");
            printecc(aep, HealthRuleConditionType.CRITICAL, stringBuilder);
        }
        Set<EntityDefinition> warningCriteriaMap = aep.getEvalEntities(HealthRuleConditionType.WARNING);
        if (warningCriteriaMap != null) {
            stringBuilder.append("Warning: ").append("\n");
            printecc(aep, HealthRuleConditionType.WARNING, stringBuilder);
        }
        stringBuilder.append("-----------End Component--------------").append("\n");
    }

    private void printecc(AffectedEntityPolicy aep, HealthRuleConditionType conditionType, StringBuilder stringBuilder) {
        stringBuilder.append("-----------Start Leaf Conditions--------------").append("\n");
        Set<EntityDefinition> evalEntities = aep.getEvalEntities(conditionType);

        // For each eval entity, fetches its execution criteria and resolves the matching app, tier
        // or node entity definition, which is then used to ask whether metrics are cached for it.
        for (EntityDefinition evalEntity : evalEntities) {
            stringBuilder.append("Aggregation Scope : ").append(evalEntities).append("\n");
            ExecutionCriteriaCache criteria = aep.getExecutionCriteriaCache(conditionType, evalEntity);
            EntityDefinition ed = MatchCriteriaSupport.getAppTierOrNodeEntityDefForMetricEval(aep.getAffectedEntity(), evalEntity);
            stringBuilder.append("metricsCached: ").append(criteria.isMetricsCached(ed)).append("\n");
            stringBuilder.append("Metrics set: ").append(criteria.isMetricsSet()).append("\n");
            // Prints each leaf condition from its DTO fields, then scans its compiled Expression,
            // where only MetricExpressionElement parts add a metric id line.
            for (Map.Entry<PolicyLeafCondition, Expression> entry : criteria.getConditionVsCalcExpression().entrySet()) {
                PolicyLeafCondition key = entry.getKey();
                stringBuilder.append("PolicyLeafCondition: ").append("\n");
                stringBuilder.append("Baseline id : ").append(key.getBaselineId()).append("\n");
                stringBuilder.append("Condition Name : ").append(key.getConditionDisplayName()).append("\n");
                stringBuilder.append("Condition Expression : ").append(key.getConditionExpression()).append("\n");
                stringBuilder.append("Value: ").append(key.getValue()).append("\n");
                stringBuilder.append("Operator: ").append(key.getOperator()).append("\n");
                stringBuilder.append("Value Unit Type: ").append(key.getValueUnitType()).append("\n");
                AMetricExpression metricExpression = key.getMetricExpression();
                // A null metric expression skips the tree printout, but the compiled expression
                // parts below are still listed.
                if (metricExpression != null) {
                    printExpression(metricExpression, stringBuilder);
                }
                Expression expression = entry.getValue();
                for (ExpressionElement ele : expression.getExprParts()) {
                    if (ele instanceof MetricExpressionElement) {
                        MetricExpressionElement mee = (MetricExpressionElement) ele;
                        stringBuilder.append("Metric Id: ").append(mee.getMetricId()).append("\n");
                    }
                }
            }
        }
        stringBuilder.append("-----------End Leaf Conditions--------------").append("\n");
    }

    private void printExpression(AMetricExpression metricExpression, StringBuilder stringBuilder) {
        stringBuilder.append("-----------Start Expression--------------").append("\n");
        // Boolean nodes recurse into both operands, so every nested level adds its own START and
        // END pair; (A AND B) prints an outer pair holding one pair for A and one for B. Any other
        // expression subclass prints only the empty markers.
        if (metricExpression instanceof BooleanMetricExpression) {
            printExpression(((BooleanMetricExpression) metricExpression).getExpression1(), stringBuilder);
            printExpression(((BooleanMetricExpression) metricExpression).getExpression2(), stringBuilder);
        } else if (metricExpression instanceof LeafMetricExpression) {
            LeafMetricExpression lme = (LeafMetricExpression) metricExpression;
            // A literal leaf prints its value. A metric leaf prints its metric id, and adds the
            // logical name and the scope only when they are non-null.
            if (lme.isLiteralValueExpression()) {
                stringBuilder.append("Literal value expression").append(lme.getLiteralValue()).append("\n");
            } else {
                AbstractMetricDefinition amd = lme.getMetricDefinition();
                stringBuilder.append("Abstract Metric Definition").append("\n");
                if (amd.getLogicalMetricName() != null) {
                    stringBuilder.append("Logical Metric Name: ").append(amd.getLogicalMetricName()).append("\n");
                }
                stringBuilder.append("Metric Id: ").append(amd.getMetricId()).append("\n");
                if (amd.getScope() != null) {
                    stringBuilder.append("Scope: ").append(amd.getScope().toString()).append("\n");
                }
            }
        }

        stringBuilder.append("-----------End Expression--------------").append("\n");

    }
}
