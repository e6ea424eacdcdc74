/*
 * Selects MBeans by domain and name pattern, plus a list of expressions joined by a single AND or
 * OR operator.
 */
package com.appdynamics.ui.api.apm.config.jmx;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.ArrayList;

@UiCodeGen
public class UiMBeanQuery {
    public String domain;
    public String mbeanPattern;
    public UiQueryLogicalOperator queryLogicalOperator;
    public ArrayList<UiQueryExpression> queryExpressions;
}
