/*
 * Builds a health rule whose critical condition is an AND of two leaf conditions: one on a plain
 * metric and one on a divide expression. The rule is written to JSON with a default ObjectMapper
 * and read back as PolicyTemplate. The casts on the read tree succeed only if the JSON carries
 * enough type information to rebuild each abstract condition and expression as its concrete
 * subclass.
 */
package com.fenvetra.ee.controller.api.dto.policies;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvetra.ee.controller.api.constants.BooleanOperator;

import org.testng.annotations.Test;

/**
 * A health rule as the UI services write it reads back, as the UI posts it to create or update
 * the rule: its conditions and metric expressions come back as the subclasses they were.
 */
public class PolicyTemplateJsonTest {

    @Test
    public void aRuleWithBooleanConditionsAndExpressionsReadsBack() throws Exception {
        PolicyBooleanCondition either = new PolicyBooleanCondition();
        either.setOperator(BooleanOperator.AND);
        either.setCondition1(condition(metric("Hardware Resources|CPU|%Busy")));
        MathematicalOperator divide = new MathematicalOperator();
        divide.setType("DIVIDE");
        BooleanMetricExpression ratio = new BooleanMetricExpression();
        ratio.setOperator(divide);
        ratio.setExpression1(metric("Errors per Minute"));
        ratio.setExpression2(metric("Calls per Minute"));
        either.setCondition2(condition(ratio));
        PolicyExecutionCriteria critical = new PolicyExecutionCriteria();
        critical.setCondition(either);
        PolicyTemplate rule = new PolicyTemplate();
        rule.setName("busy and failing");
        rule.setCritical(critical);
        ObjectMapper mapper = new ObjectMapper();

        // No mapper configuration is added, so whatever tells the reader which subclass to build
        // has to travel in the JSON itself.
        PolicyTemplate read = mapper.readValue(mapper.writeValueAsString(rule), PolicyTemplate.class);

        PolicyBooleanCondition readEither = (PolicyBooleanCondition) read.getCritical().getCondition();
        // Each cast throws ClassCastException, failing the test, if the node came back as a
        // different class.
        LeafMetricExpression cpu = (LeafMetricExpression) ((PolicyLeafCondition) readEither.getCondition1()).getMetricExpression();
        assertEquals(cpu.getMetricDefinition().getLogicalMetricName(), "Hardware Resources|CPU|%Busy");
        BooleanMetricExpression readRatio = (BooleanMetricExpression)
                ((PolicyLeafCondition) readEither.getCondition2()).getMetricExpression();
        assertEquals(readRatio.getOperator().getType(), "DIVIDE");
        // Checks one level deeper: the divisor inside the boolean expression is still a leaf.
        assertTrue(readRatio.getExpression2() instanceof LeafMetricExpression);
        assertEquals(readEither.getOperator(), BooleanOperator.AND);
    }

    /**
     * Wraps an expression in a leaf condition with value 90; the value itself is not asserted
     * after the round trip.
     */
    private static PolicyLeafCondition condition(AMetricExpression expression) {
        PolicyLeafCondition condition = new PolicyLeafCondition();
        condition.setMetricExpression(expression);
        condition.setValue(90);
        return condition;
    }

    /**
     * Builds a leaf expression naming a metric by its logical name, the field read back in the CPU
     * assertion.
     */
    private static LeafMetricExpression metric(String name) {
        AbstractMetricDefinition definition = new AbstractMetricDefinition();
        definition.setLogicalMetricName(name);
        LeafMetricExpression expression = new LeafMetricExpression();
        expression.setMetricDefinition(definition);
        return expression;
    }
}
