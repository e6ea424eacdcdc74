/*
 * Builds the two default infrastructure health rule templates of an application, one on the CPU
 * busy metric and one on memory used percent, both affecting every node. Each template gets its
 * critical and warning condition from the same helper, so the two conditions differ only in their
 * threshold. Every call builds new objects, so no two templates or conditions share a mutable
 * instance.
 */
package com.appdynamics.alerting.healthrules.metadata;

import com.fenvetra.ee.controller.api.constants.AbstractMetricDefinitionType;
import com.fenvetra.ee.controller.api.constants.ConditionOperator;
import com.fenvetra.ee.controller.api.constants.ConditionUnitType;
import com.fenvetra.ee.controller.api.constants.FunctionType;
import com.fenvetra.ee.controller.api.constants.HardwarePerformanceMetrics;
import com.fenvetra.ee.controller.api.constants.InfrastructureAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.NodeMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.PolicyTemplateType;
import com.fenvetra.ee.controller.api.dto.policies.AbstractMetricDefinition;
import com.fenvetra.ee.controller.api.dto.policies.EntityAggregationScope;
import com.fenvetra.ee.controller.api.dto.policies.HealthRuleConditionAggregationType;
import com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.LeafMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.NodeMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.PolicyExecutionCriteria;
import com.fenvetra.ee.controller.api.dto.policies.PolicyLeafCondition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.google.inject.Singleton;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The health rules every new application starts with: the hardware of each node is watched, a
 * warning when the CPU or memory in use stays above 75 % for the evaluated period, critical
 * above 90 %.
 */
@Singleton
public class DefaultHealthRulesManager implements IDefaultHealthRulesManager {

    static final int DURATION_IN_MINUTES = 30;
    static final int WAIT_TIME_IN_MINUTES = 30;
    /**
     * Thresholds are absolute values compared with the metric itself, which is already a
     * percentage, so 75 means 75 % and not 75 % of some baseline.
     */
    static final double WARNING_PERCENT = 75;
    static final double CRITICAL_PERCENT = 90;

    @Override
    public Set<PolicyTemplate> getAllDefaultHealthRules(long applicationId) {
        // A LinkedHashSet keeps the CPU rule ahead of the memory rule when callers iterate the
        // result.
        Set<PolicyTemplate> healthRules = new LinkedHashSet<>();
        healthRules.add(nodeHardwareRule(applicationId, "Node CPU busy above threshold",
                "CPU busy percentage of a node", HardwarePerformanceMetrics.CPU_BUSY, "CPU Busy"));
        healthRules.add(nodeHardwareRule(applicationId, "Node memory used above threshold",
                "Memory used percentage of a node", HardwarePerformanceMetrics.MEMORY_USED_PERCENT, "Memory Used"));
        return healthRules;
    }

    private static PolicyTemplate nodeHardwareRule(long applicationId, String name, String description,
                                                   String metricName, String conditionName) {
        // An ANY node match inside an infrastructure criteria of type NODES is what makes the rule
        // affect every node rather than a chosen list of nodes.
        NodeMatchCriteria allNodes = new NodeMatchCriteria();
        allNodes.setType(NodeMatchCriteriaType.ANY);
        InfrastructureAffectedEntityMatchCriteria affected = new InfrastructureAffectedEntityMatchCriteria();
        affected.setType(InfrastructureAffectedEntityMatchCriteriaType.NODES);
        affected.setNodeMatchCriteria(allNodes);

        PolicyTemplate healthRule = new PolicyTemplate();
        healthRule.setApplicationId(applicationId);
        healthRule.setName(name);
        healthRule.setDescription(description);
        healthRule.setType(PolicyTemplateType.INFRASTRUCTURE);
        healthRule.setAffectedEntityDefinitionRule(affected);
        healthRule.setEnabled(true);
        healthRule.setAlwaysEnabled(true);
        healthRule.setDefaultPolicy(true);
        healthRule.setDurationInMinutes(DURATION_IN_MINUTES);
        healthRule.setWaitTimeInMinutes(WAIT_TIME_IN_MINUTES);
        // Critical and warning use the same metric and condition name; only the threshold passed
        // in differs, e.g. 90 for critical and 75 for warning on CPU busy.
        healthRule.setCritical(aboveThreshold(metricName, conditionName, CRITICAL_PERCENT));
        healthRule.setWarning(aboveThreshold(metricName, conditionName, WARNING_PERCENT));
        return healthRule;
    }

    /**
     * Builds a single-leaf criteria: the plain value of the named logical metric is compared
     * against the percent, on each entity separately.
     */
    private static PolicyExecutionCriteria aboveThreshold(String metricName, String conditionName, double percent) {
        AbstractMetricDefinition metric = new AbstractMetricDefinition();
        metric.setType(AbstractMetricDefinitionType.LOGICAL_METRIC);
        metric.setLogicalMetricName(metricName);
        LeafMetricExpression expression = new LeafMetricExpression();
        expression.setMetricDefinition(metric);
        expression.setFunctionType(FunctionType.VALUE);
        expression.setDisplayName(conditionName);

        PolicyLeafCondition condition = new PolicyLeafCondition();
        condition.setConditionDisplayName(conditionName);
        // A fixed short name is enough since the criteria holds only this one leaf condition.
        condition.setShortName("A");
        condition.setMetricExpression(expression);
        condition.setOperator(ConditionOperator.GREATER_THAN);
        condition.setValueUnitType(ConditionUnitType.ABSOLUTE);
        condition.setValue(percent);

        EntityAggregationScope eachNode = new EntityAggregationScope();
        // A scope other than AGGREGATE evaluates the condition on each entity on its own rather
        // than on an aggregate of them; with one leaf, ALL aggregation means that leaf alone
        // decides.
        eachNode.setType(EntityAggregationScope.ANY);
        PolicyExecutionCriteria criteria = new PolicyExecutionCriteria();
        criteria.setEntityAggregationScope(eachNode);
        criteria.setConditionAggregationType(HealthRuleConditionAggregationType.ALL);
        criteria.setCondition(condition);
        return criteria;
    }
}
