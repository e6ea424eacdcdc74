/*
 * Joins an MBean query's expressions so that either all of them or any one of them must match.
 */
package com.appdynamics.ui.api.apm.config.jmx;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public enum UiQueryLogicalOperator {
   AND,
   OR
}
