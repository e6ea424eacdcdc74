package com.appdynamics.platform.apm;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.rest.controller.request.AsyncTransactionConfigs;

import java.util.Map;

public interface LegacyAsyncTransactionConfigService {

    /**
     * Keyed by Long; takes a node type string and an account id.
     */
    Map<Long, AsyncTransactionConfigs> getAsyncTransactionConfigsForAccount(String nodeType, long accountId) throws ServerException;
}
