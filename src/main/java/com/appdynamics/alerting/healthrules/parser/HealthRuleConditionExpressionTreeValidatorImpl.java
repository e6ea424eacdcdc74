package com.appdynamics.alerting.healthrules.parser;

import com.fenvetra.ee.controller.api.constants.BooleanOperator;
import com.fenvetra.ee.controller.api.dto.policies.APolicyCondition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyBooleanCondition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyLeafCondition;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks that the condition tree of a health rule with a custom condition expression is the tree
 * the expression describes: the expression is parsed over the short names of the tree's leaves
 * and both trees must join the same leaves, in the same order, with the same operators. Chains of
 * one operator may be grouped differently, since AND and OR are associative.
 */
@Singleton
public class HealthRuleConditionExpressionTreeValidatorImpl implements HealthRuleConditionExpressionTreeValidator {

    private static final Logger LOGGER = LoggerFactory.getLogger(HealthRuleConditionExpressionTreeValidatorImpl.class);

    private final HealthRuleConditionExpressionTreeBuilder conditionExpressionTreeBuilder;

    @Inject
    public HealthRuleConditionExpressionTreeValidatorImpl(HealthRuleConditionExpressionTreeBuilder conditionExpressionTreeBuilder) {
        this.conditionExpressionTreeBuilder = conditionExpressionTreeBuilder;
    }

    @Override
    public boolean validateConditionTree(APolicyCondition condition, String conditionExpression) {
        if (condition == null || conditionExpression == null) {
            return false;
        }
        Map<String, PolicyLeafCondition> shortNameVsLeafCondition = new HashMap<>();
        if (!collectLeaves(condition, shortNameVsLeafCondition)) {
            return false;
        }
        APolicyCondition expressionTree;
        try {
            expressionTree = conditionExpressionTreeBuilder.buildConditionExpressionTreeForExpression(
                    shortNameVsLeafCondition, conditionExpression);
        } catch (IllegalArgumentException e) {
            LOGGER.debug("Condition expression [{}] does not parse: {}", conditionExpression, e.getMessage());
            return false;
        }
        return sameTree(condition, expressionTree);
    }

    /**
     * Maps each leaf of the tree to its short name; false when a leaf has no short name or two
     * leaves share one, or when a boolean node lacks an operand or operator.
     */
    private static boolean collectLeaves(APolicyCondition condition, Map<String, PolicyLeafCondition> leaves) {
        if (condition instanceof PolicyLeafCondition) {
            PolicyLeafCondition leaf = (PolicyLeafCondition) condition;
            String shortName = leaf.getShortName();
            if (shortName == null || shortName.trim().isEmpty()) {
                return false;
            }
            return leaves.put(shortName, leaf) == null;
        }
        if (condition instanceof PolicyBooleanCondition) {
            PolicyBooleanCondition booleanCondition = (PolicyBooleanCondition) condition;
            return booleanCondition.getOperator() != null
                    && collectLeaves(booleanCondition.getCondition1(), leaves)
                    && collectLeaves(booleanCondition.getCondition2(), leaves);
        }
        return false;
    }

    private static boolean sameTree(APolicyCondition given, APolicyCondition parsed) {
        if (given instanceof PolicyLeafCondition && parsed instanceof PolicyLeafCondition) {
            return ((PolicyLeafCondition) given).getShortName().equals(((PolicyLeafCondition) parsed).getShortName());
        }
        if (given instanceof PolicyBooleanCondition && parsed instanceof PolicyBooleanCondition) {
            BooleanOperator operator = ((PolicyBooleanCondition) given).getOperator();
            if (operator != ((PolicyBooleanCondition) parsed).getOperator()) {
                return false;
            }
            List<APolicyCondition> givenOperands = new ArrayList<>();
            flatten(given, operator, givenOperands);
            List<APolicyCondition> parsedOperands = new ArrayList<>();
            flatten(parsed, operator, parsedOperands);
            if (givenOperands.size() != parsedOperands.size()) {
                return false;
            }
            for (int i = 0; i < givenOperands.size(); i++) {
                if (!sameTree(givenOperands.get(i), parsedOperands.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The operands, left to right, of the chain of the given operator rooted at the condition.
     */
    private static void flatten(APolicyCondition condition, BooleanOperator operator, List<APolicyCondition> operands) {
        if (condition instanceof PolicyBooleanCondition && ((PolicyBooleanCondition) condition).getOperator() == operator) {
            PolicyBooleanCondition booleanCondition = (PolicyBooleanCondition) condition;
            flatten(booleanCondition.getCondition1(), operator, operands);
            flatten(booleanCondition.getCondition2(), operator, operands);
        } else {
            operands.add(condition);
        }
    }
}
