/*
 * Fetches per-node health statistics from the controller for auto-discovered memory objects and
 * for tracked objects. Each public method resolves a node name within an application to its id
 * through ApplicationComponentManager, builds a BEFORE_NOW time range, and passes both to the
 * controller's health metrics service. The two methods repeat the same lookup-and-range steps and
 * differ only in the service call they end with.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.MemoryObjectStats;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.TrackedObjectStats;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IHealthMetricsManager;

/**
 * 
 * Class to manage health metrics manager
 *
 */
public class HealthMetricsManager extends ControllerManager {
  private final IHealthMetricsManager healthMetricsManager; 
  private final ApplicationComponentManager componentManager;

  public HealthMetricsManager() {
    this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
  }

  public HealthMetricsManager(ControllerClient controllerClient) {
    super(controllerClient);
    healthMetricsManager = getHealthMetricsManager();
    componentManager = new ApplicationComponentManager(controllerClient);
  }
  
  /**
   * Gets auto discovered memory stats
   * @param applicationName
   * @param nodeName
   * @return
   * @throws ServerException
   */
  public MemoryObjectStats[] getAutoDiscoveredMemoryObjectStats(String applicationName, String nodeName) throws ServerException {
    TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
    // The window is fixed: a duration of 15 with BEFORE_NOW covers the 15 minutes ending at call
    // time, and callers cannot change it.
    timeRangeSpecifier.setDurationInMinutes(15);
    timeRangeSpecifier.setType(TimeRangeSpecifierType.BEFORE_NOW);
    ApplicationComponentNode node = componentManager.getApplicationComponentByNodeName(applicationName, nodeName);
    // Stays 0 when no node matches the name, so the query is still sent with node id 0 rather than
    // stopping here.
    long nodeId = 0;
    if(node != null) {
      nodeId = node.getId();
    }
    return healthMetricsManager.getAutoDiscoveredMemoryObjectStats(nodeId, timeRangeSpecifier);
  }
  
  /**
   * Returns the tracked object stats (Examples Include DTO and JMS) and returns it back
   * @param applicationName
   * @param nodeName
   * @return
   * @throws ServerException
   */
  public TrackedObjectStats[] getTrackedObjectStats(String applicationName, String nodeName) throws ServerException {
    TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
    timeRangeSpecifier.setDurationInMinutes(15);
    timeRangeSpecifier.setType(TimeRangeSpecifierType.BEFORE_NOW);
    ApplicationComponentNode node = componentManager.getApplicationComponentByNodeName(applicationName, nodeName);
    // As in the memory query, an unknown node name leaves the id at 0 and the request still goes
    // out.
    long nodeId = 0;
    if(node != null) {
      nodeId = node.getId();
    }
    return healthMetricsManager.getTrackedObjectStats(nodeId, timeRangeSpecifier);
  }

}
