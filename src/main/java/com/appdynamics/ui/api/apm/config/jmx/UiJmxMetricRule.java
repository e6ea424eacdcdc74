/*
 * Describes one JMX metric rule: the MBean query it matches, the attributes it reads as metrics, a
 * category and an instance identifier, exclude and enabled flags, and an id and version.
 */
package com.appdynamics.ui.api.apm.config.jmx;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

@TSCodeGen(exclude = true)
@UiCodeGen
public class UiJmxMetricRule {
    public long id;
    public int version;
    
    public long jmxCollectionId;

    public JmxConfigConstants type;
    
    public String name;
    
    public boolean exclude;
    public boolean enabled;
    
    public String metricCategory;
    
    public UiMBeanQuery mbeanQuery;   
    
    public String instanceIdentifier;
    
    public List<UiJmxAttributeDefinition> attributeDefinitions;
}
