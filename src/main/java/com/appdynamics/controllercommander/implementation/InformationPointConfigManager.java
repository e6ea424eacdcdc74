package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.AgentSpecificInfoPointGathererConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IInfoPointGathererConfigManager;

/**
 * 
 * Class to manage configurations
 *
 */
public class InformationPointConfigManager extends ControllerManager {
  protected final IInfoPointGathererConfigManager infoPointGathererConfigManager;
  protected final ApplicationManager applicationManager;

  public InformationPointConfigManager() {
    this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
  }

  public InformationPointConfigManager(ControllerClient controllerClient) {
    super(controllerClient);
    applicationManager = new ApplicationManager(controllerClient);
    infoPointGathererConfigManager = getInfoPointGathererConfigManager();
  }
  
  /**
   *  Creates a new information point of the type provided.
   *  example: JDBC, JMS, RMI, serialization etc
   *  
   * @param agentType Type of the agent
   * @param applicationName Application name
   * @param config Information Point config
   * @return When created it returns it back
   * @throws ServerException
   */
  public AgentSpecificInfoPointGathererConfig createInformationPoint(AgentType agentType,
      String applicationName, AgentSpecificInfoPointGathererConfig config) throws ServerException {
    
    // Changes the caller's config object in place, overwriting any agent type or application id it
    // already held before it is sent.
    config.setAgentType(agentType);
    // Precondition: the application must resolve by name, because getId() is called on the lookup
    // result directly.
    config.setApplicationId(applicationManager.getApplicationByName(applicationName).getId());
    return infoPointGathererConfigManager.createInfoPointGathererConfig(config);
  }
}
