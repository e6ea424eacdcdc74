/*
 * Reads the tier tree view and the node list view of an application from the "appInfra" service,
 * by id or by name. The name overloads first resolve the id through an ApplicationUiServiceClient
 * built on the same controller info, which costs one extra request and throws when no application
 * matches.
 */
package com.appdynamics.restuiserviceclient.components;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.controllerWeb.dto.appInfrastructure.AppInfraListViewData;

public class AppInfraUiServiceClient extends AControllerRestServiceClient {
  /**
   * Created in the constructor for this client alone and used only to turn names into ids.
   */
  private final ApplicationUiServiceClient applicationUiServiceClient;

  public AppInfraUiServiceClient(ControllerInfo controllerInfo) {
    super(controllerInfo);
    applicationUiServiceClient = new ApplicationUiServiceClient(controllerInfo);
  }

  @Override
  public String getServiceUrl() {
    return "appInfra";
  }

  public AppInfraListViewData getComponents(String appName) {
    long applicationId = applicationUiServiceClient.getApplicationIdByName(appName);
    return getComponents(applicationId);
  }

  public AppInfraListViewData getComponents(long appId) {
    // "treeViewData/{id}" returns the tier tree, while the node list uses "listViewData/{id}".
    AppInfraListViewData appInfraListViewData = readGetUrl("treeViewData/" + appId, new AppInfraListViewData());
    return appInfraListViewData;
  }

  public AppInfraListViewData getNodesForApplication(String appName) {
    long applicationId = applicationUiServiceClient.getApplicationIdByName(appName);
    return getNodesForApplication(applicationId);
  }

  public AppInfraListViewData getNodesForApplication(long appId) {
    AppInfraListViewData appInfraListViewData = readGetUrl("listViewData/" + appId, new AppInfraListViewData());
    return appInfraListViewData;
  }
}
