/*
 * Creates, looks up and deletes application tiers through the "components" service.
 * createComponent fetches every component type to find the one for the agent type, resolves the
 * application id by name through its own ApplicationUiServiceClient, then posts the new component
 * and returns the one read back from the reply.
 */
package com.appdynamics.restuiserviceclient.components;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ComponentType;

public class ComponentUiServiceClient extends AControllerRestServiceClient {
  private final ApplicationUiServiceClient applicationUiServiceClient;

  public ComponentUiServiceClient(ControllerInfo controllerInfo) {
    super(controllerInfo);
    applicationUiServiceClient = new ApplicationUiServiceClient(controllerInfo);
  }

  @Override
  public String getServiceUrl() {
    return "components";
  }

  /**
   * The first type whose agent type equals agentType is used; if none matches, the component is
   * posted with no type set. Both the name and the description are tierName.
   */
  public ApplicationComponent createComponent(String applicationName, String tierName, AgentType agentType) {

    ComponentType componentType = null;
    ComponentType[] componentTypes = getAllComponentTypes();
    for (ComponentType component : componentTypes) {
      if (component.getAgentType() == agentType) {
        componentType = component;
        break;
      }
    }
    ApplicationComponent applicationComponent = new ApplicationComponent();
    if (componentType != null) {
      applicationComponent.setComponentType(componentType);
    }
    applicationComponent.setName(tierName);
    applicationComponent.setDescription(tierName);
    applicationComponent.setApplicationId(applicationUiServiceClient.getApplicationIdByName(applicationName));
    ApplicationComponent result = (ApplicationComponent) readPostUrl("createComponent", applicationComponent, new ApplicationComponent());
    // A null reply is turned into an exception that names the tier and the application.
    if (result == null) {
      throw new RuntimeException("Error in creating application component " + tierName + " on application " + applicationName);
    }
    return result;
  }

  public ComponentType[] getAllComponentTypes() {
    ComponentType[] componentTypes = readGetUrl("allComponentTypes", new ComponentType[0]);
    // Only null fails here; an empty array is returned as is, and createComponent then sets no
    // type.
    if (componentTypes == null) {
      throw new RuntimeException("Failed to retrieve all component types");
    }
    return componentTypes;
  }

  public void deleteComponent(long componentId) {
    // Sent as an HTTP DELETE with no body and no reply type.
    readDeleteUrl("deleteComponent/" + componentId, null, null);
  }

  public ApplicationComponent getApplicationComponentByNodeId(long nodeId) {
    // The node id goes in as a query parameter, and the reply is mapped to a single component.
    ApplicationComponent applicationComponent = readGetUrl("components?nodeId=" + nodeId, new ApplicationComponent());
    return applicationComponent;
  }
}
