/*
 * Describes one tier row in a tier list: its name, id, component type and node count, four
 * optional groups of statistics, and an array of child node items. The copying constructor fills
 * only name, id, component type and node count from an ApplicationComponent, so the statistics
 * groups and children stay null until their setters are called. Every field is private and is read
 * or written through a matching getter and setter pair.
 */
package com.fenvetra.ee.controller.api.dto.pages.tiers;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.CLRMemoryStats;
import com.fenvetra.ee.controller.api.dto.ComponentType;
import com.fenvetra.ee.controller.api.dto.HardwareStats;
import com.fenvetra.ee.controller.api.dto.HealthMetricStats;
import com.fenvetra.ee.controller.api.dto.JVMMemoryStats;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllAppInfraNodeItem;

/**
 * DTO object for details on Tiers
 *
 */

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
public class TierListItem {

  private String name;
  private long id;
  private ComponentType componentType;
  private long nodeCount;
  /**
   * Starts as APPLICATION_COMPONENT under both constructors; only setEntityType replaces it.
   */
  private EntityType entityType = EntityType.APPLICATION_COMPONENT;
  private HealthMetricStats healthMetricStats;
  private HardwareStats hardwareStats;
  private JVMMemoryStats jvmMemoryStats;
  private CLRMemoryStats clrMemoryStats;
  /**
   * Null until setChildren is called; the getter hands back the stored array itself.
   */
  private AllAppInfraNodeItem children[];

  /**
   * Leaves every field at its default except entityType, for callers that fill the item through
   * setters.
   */
  public TierListItem() {

  }

  /**
   * Reads four values from the given tier, taking node count from its number of component nodes; a
   * null tier throws NullPointerException at the first call.
   */
  public TierListItem(ApplicationComponent tier) {
    this.name = tier.getName();
    this.id = tier.getId();
    this.componentType = tier.getComponentType();
    this.nodeCount = tier.getNumberOfApplicationComponentNodes();
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public EntityType getEntityType() {
    return entityType;
  }

  public void setEntityType(EntityType entityType) {
    this.entityType = entityType;
  }

  public ComponentType getComponentType() {
    return componentType;
  }

  public void setComponentType(ComponentType componentType) {
    this.componentType = componentType;
  }

  public long getNodeCount() {
    return nodeCount;
  }

  public void setNodeCount(long nodeCount) {
    this.nodeCount = nodeCount;
  }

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

  public JVMMemoryStats getJvmMemoryStats() {
    return jvmMemoryStats;
  }

  public void setJvmMemoryStats(JVMMemoryStats jvmMemoryStats) {
    this.jvmMemoryStats = jvmMemoryStats;
  }

  public CLRMemoryStats getClrMemoryStats() {
    return clrMemoryStats;
  }

  public void setClrMemoryStats(CLRMemoryStats clrMemoryStats) {
    this.clrMemoryStats = clrMemoryStats;
  }

  public AllAppInfraNodeItem[] getChildren() {
    return children;
  }

  public void setChildren(AllAppInfraNodeItem[] children) {
    this.children = children;
  }
}
