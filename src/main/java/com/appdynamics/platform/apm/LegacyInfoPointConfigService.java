/*
 * Declares one lookup that returns info point configs for an account id and last update timestamp,
 * grouped first by a Long key, then by AgentType.
 */
package com.appdynamics.platform.apm;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.rest.controller.request.InfoPointGathererConfigs;

import java.util.Map;

public interface LegacyInfoPointConfigService {
    Map<Long, Map<AgentType, InfoPointGathererConfigs>> getInfoPointConfigurations(long accountId, long lastUpdatedTimestamp) throws ServerException;
}
