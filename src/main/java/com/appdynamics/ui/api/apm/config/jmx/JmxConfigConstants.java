/*
 * Names the two kinds of JMX config object; both rule collections and rules carry one of these in
 * their type field.
 */
package com.appdynamics.ui.api.apm.config.jmx;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public enum JmxConfigConstants
{
    JMX_METRIC_RULE_COLLECTION,
    JMX_METRIC_RULE;
}
