/*
 * Reads and saves, for one application addressed by its numeric id in the path, the configuration
 * that correlates business transactions with end-user monitoring.
 */
package com.appdynamics.restuiserviceclient.eum;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.businessTransactionEumCorrelation.UiBtEumCorrelationConfiguration;

public class BusinessTransactionEumCorrelationUiServiceClient extends AControllerRestServiceClient {
  public BusinessTransactionEumCorrelationUiServiceClient(ControllerInfo controllerInfo) {
    super(controllerInfo);
  }

  @Override
  public String getServiceUrl() {
    return "configuration/userExperienceAppIntegration/businessTransactionEumCorrelation";
  }

  public UiBtEumCorrelationConfiguration getConfiguration(final long applicationId) {
    // The id is the last path segment, so application 42 is read from getConfiguration/42.
    final UiBtEumCorrelationConfiguration configuration = readGetUrl("getConfiguration/" + applicationId, new UiBtEumCorrelationConfiguration());
    return configuration;
  }

  public void updateConfiguration(final UiBtEumCorrelationConfiguration configuration, final long applicationId) {
    // The configuration object goes to readPostUrl as it is, while the snapshot clients write
    // their JSON first; the response is ignored.
    readPostUrl("saveConfiguration/" + applicationId, configuration, ""); //nothing interesting in return
  }
}
