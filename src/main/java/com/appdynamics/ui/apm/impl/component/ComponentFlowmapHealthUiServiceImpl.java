package com.appdynamics.ui.apm.impl.component;

import com.appdynamics.ui.api.apm.component.ComponentFlowmapHealthUiService;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.federation.FederatedTierHealthResponse;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;
import com.fenvetra.ee.controller.beans.federation.FederatedEntityHealthFetcher;

import java.util.List;
import java.util.Map;

/**
 * Fetches the health of the tiers of federated applications shown on a flow map in two steps: a
 * session is started for the requested tiers, and the UI then polls the session for the results
 * collected so far. Sessions live in the shared health fetcher.
 */
public class ComponentFlowmapHealthUiServiceImpl extends AUiService implements ComponentFlowmapHealthUiService {

    @Override
    public String startAsyncFetchingSession(Map<Long, List<Long>> tierIdsToRequest, String timeRange) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifier = TimeRangeUtil.createFromPreferenceString(timeRange);
        return getHealthFetcher().startAsyncFetchingSession(tierIdsToRequest, timeRangeSpecifier);
    }

    @Override
    public FederatedTierHealthResponse getHealthData(String id) throws ServerException {
        return getHealthFetcher().getHealthData(id);
    }

    private FederatedEntityHealthFetcher getHealthFetcher() {
        return AdInjector.getGuiceClass(FederatedEntityHealthFetcher.class);
    }
}
