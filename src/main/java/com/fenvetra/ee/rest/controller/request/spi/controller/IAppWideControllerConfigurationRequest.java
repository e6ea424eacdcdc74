/*
 * Declares what the controller reads from an agent's app-wide configuration request, namely agent
 * type, version and per-part timestamps, and what it sets on the reply. Tier-scoped parts use maps
 * with a String key per tier: timestamps arrive as Map<String, Long>, while match point
 * configurations and custom exit point definitions go out keyed the same way.
 */
package com.fenvetra.ee.rest.controller.request.spi.controller;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.DotNetErrorConfiguration;
import com.fenvetra.ee.rest.controller.request.CustomExitPointDefinitons;
import com.fenvetra.ee.rest.controller.request.DataGathererConfigs;
import com.fenvetra.ee.rest.controller.request.InfoPointGathererConfigs;
import com.fenvetra.ee.rest.controller.request.TransactionMatchPointConfigurations;
import com.fenvetra.ee.rest.controller.request.spi.IAgentRequest;

import java.util.Map;

/**
 * Request of the application wide configuration by an agent: it sends the times it last received
 * each part; the reply holds the parts changed since.
 */
public interface IAppWideControllerConfigurationRequest extends IControllerRequest, IAgentRequest
{
    AgentType getAgentType();

    String getAgentVersion();

    long getApplicationConfigTimestamp();

    long getDataGathererConfigTimestamp();

    long getInfoPointGathererConfigTimestamp();

    Map<String, Long> getCustomExitPointDefTimestampsByTier();

    Map<String, Long> getTransactionConfigurationTimeStampsByTier();

    /**
     * Of all the timestamps, only the application configuration one has a setter, so the reply can
     * carry a new value for it.
     */
    void setApplicationConfigTimestamp(long timestamp);

    void setErrorConfiguration(DotNetErrorConfiguration errorConfiguration);

    void setMatchPointConfigurationsByTier(Map<String, TransactionMatchPointConfigurations> configurations);

    void setDataGathererConfigurations(DataGathererConfigs configurations);

    void setInfoPointGathererConfigurations(InfoPointGathererConfigs configurations);

    void setCustomExitPointDefinitionsByTier(Map<String, CustomExitPointDefinitons> definitions);
}
