/*
 * Holds one MBean query condition: a name, a value and the way the two are compared.
 */
package com.appdynamics.ui.api.apm.config.jmx;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public class UiQueryExpression {

    public String name;
    public String value;
    public UiQueryExpressionType queryExpressionType;
}
