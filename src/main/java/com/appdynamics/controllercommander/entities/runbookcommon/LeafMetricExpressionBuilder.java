/*
 * Builds a LeafMetricExpression that by default applies the VALUE function and is not marked as a
 * literal. The add methods overwrite single fields, and build returns the edited instance.
 */
package com.appdynamics.controllercommander.entities.runbookcommon;

import com.fenvetra.ee.controller.api.constants.FunctionType;
import com.fenvetra.ee.controller.api.dto.policies.AbstractMetricDefinition;
import com.fenvetra.ee.controller.api.dto.policies.LeafMetricExpression;

public class LeafMetricExpressionBuilder {
    LeafMetricExpression leafMetricExpression;

    public LeafMetricExpressionBuilder(){
        this.leafMetricExpression = new LeafMetricExpression();
        leafMetricExpression.setLiteralValueExpression(false);
        leafMetricExpression.setFunctionType(FunctionType.VALUE);
    }
    public LeafMetricExpressionBuilder addDisplayName(String displayName){
        leafMetricExpression.setDisplayName(displayName);
        return this;
    }
    public LeafMetricExpressionBuilder addFunctionType(FunctionType functionType){
        leafMetricExpression.setFunctionType(functionType);
        return this;
    }

    /**
     * Setting a literal value leaves the literal-expression flag as it is. The flag stays false
     * from the constructor until addLiteralValueExpression changes it.
     */
    public LeafMetricExpressionBuilder addLiteralValue(long literalValue){
        leafMetricExpression.setLiteralValue(literalValue);
        return this;
    }
    public LeafMetricExpressionBuilder addLiteralValueExpression(boolean literalValueExpression){
        leafMetricExpression.setLiteralValueExpression(literalValueExpression);
        return this;
    }
    /**
     * Stores the definition as given, without checking it against the function type or the literal
     * flag.
     */
    public LeafMetricExpressionBuilder addMetricDefinition(AbstractMetricDefinition definition){
        leafMetricExpression.setMetricDefinition(definition);
        return this;
    }
    public LeafMetricExpression build(){
        return leafMetricExpression;
    }
}
