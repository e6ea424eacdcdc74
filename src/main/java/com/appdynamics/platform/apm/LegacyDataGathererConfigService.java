package com.appdynamics.platform.apm;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.rest.controller.request.DataGathererConfigs;

import java.util.Map;

/**
 * Takes both a node id and an account id; the result is a map keyed by Long.
 */
public interface LegacyDataGathererConfigService {

    /**
     * @param nodeId    node id
     * @param accountId account id of the account to be queried
     * @return map of data gatherer configs
     */
    Map<Long, DataGathererConfigs> getDataGathererConfigsForAccount(long nodeId, long accountId) throws ServerException;
}
