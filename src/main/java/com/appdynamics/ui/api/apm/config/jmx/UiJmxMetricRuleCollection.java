/*
 * Groups JMX metric rules under one application, with a name, description, enabled flag, id and
 * version; the rules are held in children, each one a UiJmxMetricRule.
 */
package com.appdynamics.ui.api.apm.config.jmx;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

@TSCodeGen(exclude = true)
@UiCodeGen
public class UiJmxMetricRuleCollection
{
    public long id;
    public int version;
    
    public JmxConfigConstants type;
    
    public String name;
    public String description;

    public boolean enabled;

    public List<UiJmxMetricRule> children;

    public long applicationId;
}
