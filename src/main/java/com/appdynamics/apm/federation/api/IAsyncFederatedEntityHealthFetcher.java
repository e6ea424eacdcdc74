/*
 * Starts an asynchronous health fetch for an account flow map over lists of local and federated
 * app ids and a time range, and returns a String for the started session.
 */
package com.appdynamics.apm.federation.api;

import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import java.util.List;

public interface IAsyncFederatedEntityHealthFetcher {

    String startAccountFlowMapFetchingSession(List<Long> localAppIds, List<Long> federatedAppIds, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;
}
