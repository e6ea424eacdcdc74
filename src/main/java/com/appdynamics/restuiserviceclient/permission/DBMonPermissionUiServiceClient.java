/*
 * Asks the databasesui service whether account data may be edited and returns the answer as a
 * boolean.
 */
package com.appdynamics.restuiserviceclient.permission;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;

public class DBMonPermissionUiServiceClient extends AControllerRestServiceClient {


  public DBMonPermissionUiServiceClient(final ControllerInfo controllerInfo) {
    super(controllerInfo);
  }

  /**
   * This is a path prefix inside the databasesui service, not the service URL itself.
   */
  private static final String SERVICE_URL = "permission/";

  @Override
  public String getServiceUrl() {
    return "databasesui";
  }

  public boolean canEditAccountData() {
    // The Boolean result is unboxed, so a null response throws NullPointerException.
    return (Boolean) readGetUrl(SERVICE_URL + "canEditAccountData", true, new Boolean(true));
  }

}
