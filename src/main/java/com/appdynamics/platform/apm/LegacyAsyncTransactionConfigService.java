package com.appdynamics.platform.apm;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.rest.controller.request.AsyncTransactionConfigs;

import java.util.Map;

public interface LegacyAsyncTransactionConfigService {

    /**
     * Keyed by Long; takes the account key and the timestamp of the last update the caller has.
     */
    Map<Long, AsyncTransactionConfigs> getAsyncTransactionConfigsForAccount(String accountKey, long lastUpdatedTimestamp) throws ServerException;
}
