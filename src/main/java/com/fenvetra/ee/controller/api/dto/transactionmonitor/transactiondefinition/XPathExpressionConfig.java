/*
 * Holds an XPath expression string and an optional flag as a plain serializable bean, without
 * parsing or checking the expression.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * An XPath expression a transaction is named from.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class XPathExpressionConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * With the no-arg constructor this stays false and expression stays null until set.
     */
    private boolean optional;
    private String expression;

    public XPathExpressionConfig() {
    }

    public XPathExpressionConfig(boolean optional, String expression) {
        this.optional = optional;
        this.expression = expression;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

}
