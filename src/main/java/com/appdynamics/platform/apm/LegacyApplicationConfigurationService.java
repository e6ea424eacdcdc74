/*
 * Declares three ways to get ApplicationConfiguration objects: by application id with EUM data, by
 * machine, node and config timestamp, or as a map for an account key since a given update
 * timestamp.
 */
package com.appdynamics.platform.apm;

import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Map;

public interface LegacyApplicationConfigurationService {

    ApplicationConfiguration getApplicationConfigurationWithEUMData(long applicationId) throws ServerException;

    ApplicationConfiguration getApplicationConfiguration(long machineId, long componentNodeId, long latestConfigTimestamp) throws ServerException;

    /**
     * @return map of application id to application configuration
     */
    Map<Long, ApplicationConfiguration> getApplicationConfigurations(String accountKey, long lastUpdatedTimestamp) throws ServerException;

}
