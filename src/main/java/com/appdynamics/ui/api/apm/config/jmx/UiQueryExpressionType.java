/*
 * Lists the match modes for a query expression's value: equals, starts with, contains or ends
 * with.
 */
package com.appdynamics.ui.api.apm.config.jmx;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public enum UiQueryExpressionType {
    QUERY_EXPRESION_TYPE_EQUALS,
    QUERY_EXPRESION_TYPE_STARTS_WITH,
    QUERY_EXPRESION_TYPE_CONTAINS,
    QUERY_EXPRESION_TYPE_ENDS_WITH
}
