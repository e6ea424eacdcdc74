package com.fenvetra.ee.rest.controller.request.spi.controller;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.rest.controller.request.AgentAppWideConfigurationRequestTimestamps;
import com.fenvetra.ee.rest.controller.request.AppWideConfiguration;
import com.fenvetra.ee.rest.controller.request.spi.IAgentRequest;

import java.util.Map;

/**
 * Request of the application wide configurations of all applications of an agent (machine
 * agents): per application name the times the agent last received each part; the reply holds per
 * application the parts changed since.
 */
public interface IMultiAppAppWideControllerConfigurationRequest extends IControllerRequest, IAgentRequest
{
    AgentType getAgentType();

    String getAgentVersion();

    /**
     * @return the deployer environment the agent belongs to, or null
     */
    String getDeployerEnvironmentName();

    Map<String, AgentAppWideConfigurationRequestTimestamps> getAppNameVsTimestamps();

    void setAppNameVsAppWideConfig(Map<String, AppWideConfiguration> appNameVsConfig);

    void setHasAgentDeployerConfig(boolean hasAgentDeployerConfig);

    void setStopAgentFromReporting(boolean stopReporting);
}
