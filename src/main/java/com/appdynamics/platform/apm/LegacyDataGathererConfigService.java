package com.appdynamics.platform.apm;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.rest.controller.request.DataGathererConfigs;

import java.util.Map;

/**
 * Takes an account id and a last-updated timestamp; the result is a map keyed by Long.
 */
public interface LegacyDataGathererConfigService {

    /**
     * @param accountId            account id of the account to be queried
     * @param lastUpdatedTimestamp config timestamp the caller already holds; an application whose configs have that timestamp maps to null
     * @return map of data gatherer configs
     */
    Map<Long, DataGathererConfigs> getDataGathererConfigsForAccount(long accountId, long lastUpdatedTimestamp) throws ServerException;
}
