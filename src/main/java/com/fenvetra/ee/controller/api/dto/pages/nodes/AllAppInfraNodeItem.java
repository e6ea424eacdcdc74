/*
 * Flattens one ApplicationComponentNode into a row of node, tier, product and agent details for
 * the all-nodes pages. The constructor copies every identity and agent field it can reach from the
 * node. The five stats objects are left null and must be filled through their setters afterward.
 * Most fields have getter and setter pairs, but the product type, platform and language have only
 * getters, so the constructor is the one place they are set.
 */
package com.fenvetra.ee.controller.api.dto.pages.nodes;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.CLRMemoryStats;
import com.fenvetra.ee.controller.api.dto.HardwareStats;
import com.fenvetra.ee.controller.api.dto.HealthMetricStats;
import com.fenvetra.ee.controller.api.dto.JVMMemoryStats;
import com.fenvetra.ee.controller.api.dto.NetworkStats;

import java.util.Date;

@AS3CodeGen(exclude=true)
@TSCodeGen(exclude=true)
@UiCodeGen
public class AllAppInfraNodeItem {
  private long componentId;
  private String componentName;
  private String componentTypeName;
  private String productType;
  private String productPlatform;
  private String productLanguage;
  private long nodeId;
  private String nodeName;
  /**
   * Starts as APPLICATION_COMPONENT_NODE, the constructor assigns the same value again, and only
   * setEntityType can change it.
   */
  private EntityType entityType = EntityType.APPLICATION_COMPONENT_NODE;
  private boolean appServerAgentInstalled;
  private boolean machineAgentInstalled;
  private String appAgentVersion;
  private String jvmVersion;
  private Date appServerRestartDate;
  /**
   * The constructor never sets the stats fields below, so each stays null until its setter is
   * called; being protected, they are also reachable from subclasses and from the same package.
   */
  protected HealthMetricStats healthMetricStats;
  protected HardwareStats hardwareStats;
  protected CLRMemoryStats clrMemoryStats;
  protected JVMMemoryStats jvmMemoryStats;
  protected NetworkStats networkStats;

  
  /**
   * The node must be non-null, since its getters are called unconditionally. Node and component
   * ids, names and the two agent-present flags are copied as they are.
   */
  public AllAppInfraNodeItem(ApplicationComponentNode node) {
    entityType = EntityType.APPLICATION_COMPONENT_NODE;
    nodeId = node.getId();
    nodeName = node.getName();
    componentId = node.getComponentId();
    componentName = node.getApplicationComponentName();
    // A missing component type makes this field and the three product fields below empty strings
    // instead of failing on the null component type.
    componentTypeName = (node.getComponentType() != null) ? node.getComponentType().getName() : "";
    appServerAgentInstalled = node.isAppAgentPresent();
    machineAgentInstalled = node.isMachineAgentPresent();
    productType = (node.getComponentType() != null) ? node.getComponentType().getProductType() : "";
    productPlatform = (node.getComponentType() != null) ? node.getComponentType().getPlatform() : "";
    productLanguage = (node.getComponentType() != null) ? node.getComponentType().getLanguage() : "";
    // Without an app agent, the agent version, runtime version and restart date stay null, unlike
    // the component-type strings, which fall back to an empty string.
    if (node.getAppAgent() != null) {
      appAgentVersion = node.getAppAgent().getAgentVersion();
      // The runtime version is whatever the agent reports as its latest runtime.
      jvmVersion = node.getAppAgent().getLatestAgentRuntime();
      appServerRestartDate = node.getAppAgent().getLastStartTime();
    }
  }

  public EntityType getEntityType() {
    return entityType;
  }

  public void setEntityType(EntityType entityType) {
    this.entityType = entityType;
  }

  public long getNodeId() {
    return nodeId;
  }

  public void setNodeId(long nodeId) {
    this.nodeId = nodeId;
  }

  public long getComponentId() {
    return componentId;
  }

  public void setComponentId(long componentId) {
    this.componentId = componentId;
  }

  public String getComponentName() {
    return componentName;
  }

  public void setComponentName(String componentName) {
    this.componentName = componentName;
  }

  
  public String getComponentTypeName() {
    return componentTypeName;
  }

  
  public void setComponentTypeName(String componentTypeName) {
    this.componentTypeName = componentTypeName;
  }

  /**
   * No setters exist for the product type, platform and language, so they keep the constructor's
   * values for the object's lifetime.
   */
  public String getProductType() {
    return productType;
  }

  public String getProductPlatform() {
    return productPlatform;
  }
  
  public String getProductLanguage() {
    return productLanguage;
  }

  public String getAppAgentVersion() {
    return appAgentVersion;
  }

  public void setAppAgentVersion(String appAgentVersion) {
    this.appAgentVersion = appAgentVersion;
  }

  public boolean isMachineAgentInstalled() {
    return machineAgentInstalled;
  }

  public void setMachineAgentInstalled(boolean machineAgentInstalled) {
    this.machineAgentInstalled = machineAgentInstalled;
  }

  public boolean isAppServerAgentInstalled() {
    return appServerAgentInstalled;
  }

  public void setAppServerAgentInstalled(boolean appServerAgentInstalled) {
    this.appServerAgentInstalled = appServerAgentInstalled;
  }

  public String getJvmVersion() {
    return jvmVersion;
  }

  public void setJvmVersion(String jvmVersion) {
    this.jvmVersion = jvmVersion;
  }

  public Date getAppServerRestartDate() {
    return appServerRestartDate;
  }

  public void setAppServerRestartDate(Date appServerRestartDate) {
    this.appServerRestartDate = appServerRestartDate;
  }

  
  public String getNodeName() {
    return nodeName;
  }

  
  public void setNodeName(String name) {
    this.nodeName = name;
  }

  
/**
 * Returns null unless setHealthMetricStats was called; the same holds for the other four stats
 * getters below.
 */
public HealthMetricStats getHealthMetricStats() {
	return healthMetricStats;
}

public void setHealthMetricStats(HealthMetricStats healthMetricStats) {
	this.healthMetricStats = healthMetricStats;
}

public HardwareStats getHardwareStats() {
	return hardwareStats;
}

public void setHardwareStats(HardwareStats hardwareStats) {
	this.hardwareStats = hardwareStats;
}

public NetworkStats getNetworkStats() {
	return networkStats;
}

public void setNetworkStats(NetworkStats networkStats) {
	this.networkStats = networkStats;
}

public CLRMemoryStats getClrMemoryStats() {
	return clrMemoryStats;
}

public void setClrMemoryStats(CLRMemoryStats clrMemoryStats) {
	this.clrMemoryStats = clrMemoryStats;
}

public JVMMemoryStats getJvmMemoryStats() {
	return jvmMemoryStats;
}

public void setJvmMemoryStats(JVMMemoryStats jvmMemoryStats) {
	this.jvmMemoryStats = jvmMemoryStats;
}

}
