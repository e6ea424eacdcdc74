package com.fenvetra.ee.rest.controller.request.spi.controller;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.rest.controller.request.TransactionMatchPointConfigurations;
import com.fenvetra.ee.rest.controller.request.spi.IAgentRequest;
import com.fenvetra.ee.rest.controller.request.spi.IAppAgentRequest;

/**
 * Registration and configuration request of an app agent: who the agent is (application, tier and
 * node naming, agent type and version, JVM and install directory, license units, the host it runs
 * on). The reply instance carries the outcome: status, re-registration and the configuration.
 */
public interface IAppAgentControllerConfigurationRequest extends IControllerRequest, IAgentRequest, IAppAgentRequest
{
    String getApplicationName();

    String getApplicationComponentName();

    String getNodeNamePrefix();

    AgentType getAgentType();

    String getAgentVersion();

    String getJVMInfo();

    String getInstallDir();

    int getNumberOfLicenseUnits();

    String getNodeName();

    String getUniqueHostInformation();

    String getMachineInfo();

    String getNodeUniqueId();

    String getApplicationId();

    String[] getJmxDomains();

    long getJmxConfigTimestamp();

    void setMachineIdOfNode(long machineId);

    void setApplicationIdOfNode(long applicationId);

    void setSuccess(boolean success);

    void setStatusMessage(String statusMessage);

    void setReregisterAppAgent(boolean reregisterAppAgent);

    void setInitialAgentRegistrationAttempt(boolean initialAgentRegistrationAttempt);

    void setAgentDisabled(boolean agentDisabled);

    void setApplicationConfiguration(ApplicationConfiguration applicationConfiguration);

    void setMatchPointConfigurations(TransactionMatchPointConfigurations matchPointConfigurations);

    void setTransactionMatchPointConfig(byte[] transactionMatchPointConfig);

    void setMdsBasedNamingConfiguration(byte[] mdsBasedNamingConfiguration);
}
