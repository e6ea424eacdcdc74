/*
 * Holds a tracker's name, target class, enabled flag and tracking period. build() then creates a
 * new InstanceTrackerConfiguration with a class-matching POJO object configuration that points at
 * that class.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.dto.POJOObjectConfiguration;
import com.fenvetra.ee.controller.api.dto.memory.InstanceTrackerConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ObjectDataTransformer;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;

/**
 * This class is used to build a {@link InstanceTrackerConfiguration} object.
 * Instance Trackers are used to track heap instances
 */
public class InstanceTrackerConfigurationBuilder {

  private String name;
  /**
   * The tracker is enabled by default, with a 20-minute tracking period unless
   * setTrackingPeriodInMinutes changes it.
   */
  private boolean enabled = true;
  private String className;
  private int trackingPeriodInMinutes = 20;

  public InstanceTrackerConfigurationBuilder(String name, String className) {
    this.name = name;
    this.className = className;
  }

  public InstanceTrackerConfigurationBuilder setEnabled(boolean enabled) {
    this.enabled = enabled;
    return this;
  }

  public InstanceTrackerConfigurationBuilder setTrackingPeriodInMinutes(int trackingPeriodInMinutes) {
    this.trackingPeriodInMinutes = trackingPeriodInMinutes;
    return this;
  }

  /**
   * Each call builds fresh objects, so changes to the builder after build() do not touch earlier
   * results.
   */
  public InstanceTrackerConfiguration build() {
    InstanceTrackerConfiguration instanceTrackerConfiguration = new InstanceTrackerConfiguration();
    instanceTrackerConfiguration.setEnabled(enabled);
    instanceTrackerConfiguration.setName(name);
    instanceTrackerConfiguration.setTrackingPeriodInMinutes(trackingPeriodInMinutes);
    POJOObjectConfiguration pojoObjectConfiguration = new POJOObjectConfiguration();
    // The object type and transformer type are fixed strings, the same for every tracker.
    pojoObjectConfiguration.setObjectType("CLASS_NAME_OBJECT_TYPE");
    ObjectDataTransformer objectDataTransformer = new ObjectDataTransformer();
    objectDataTransformer.setTransformerType("TO_STRING_OBJECT_DATA_TRANSFORMER_TYPE");
    pojoObjectConfiguration.setIdentifyingName(objectDataTransformer);
    POJOMethodDefinition pojoMethodDefinition = new POJOMethodDefinition();
    // MATCHES_CLASS pairs with the class name set below; for a constructor argument of
    // "com.x.Order", both className and methodName become "com.x.Order".
    pojoMethodDefinition.setMatchType(POJOMatchType.MATCHES_CLASS);
    pojoMethodDefinition.setClassName(className);
    pojoMethodDefinition.setMethodName(className);
    pojoObjectConfiguration.setPojoMethod(pojoMethodDefinition);
    // The chain is a method definition inside an object configuration inside the tracker, and it
    // is attached last.
    instanceTrackerConfiguration.setPojoClass(pojoObjectConfiguration);
    return instanceTrackerConfiguration;
  }
}
