/*
 * Fetches error statistics for one tier of an application from the controller's errors service.
 * Tier and business transaction names are first turned into numeric ids by two helper clients
 * built from the same ControllerInfo. Those ids and a time range then form a single breakdown
 * query, and a null result is treated as a failure.
 */
package com.appdynamics.restuiserviceclient.error;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.restuiserviceclient.bt.BusinessTransactionUiServiceClient;
import com.appdynamics.restuiserviceclient.components.ApplicationUiServiceClient;
import com.appdynamics.ui.api.apm.errors.ErrorADDStats;

public class ErrorMetricUiServiceClient extends AControllerRestServiceClient {

    /**
     * Helpers created once in the constructor and used by each fetchError call to turn a tier name
     * and a business transaction name into ids.
     */
    final private ApplicationUiServiceClient applicationUiServiceClient;
    final private BusinessTransactionUiServiceClient btUiServiceClient;

    public ErrorMetricUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
        applicationUiServiceClient = new ApplicationUiServiceClient(controllerInfo);
        btUiServiceClient = new BusinessTransactionUiServiceClient(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "errors";
    }

    public ErrorADDStats[] fetchError(final String applicationName, final String tierName, final int durationInMins, String btName) {
        long tierId = applicationUiServiceClient.getTierIdByApplicationComponentName(applicationName, tierName);
        String timeRangeString = getTimeRangeString(durationInMins);
        // A null btName sends btId=-1 instead of looking up an id, so for tier 12 the query ends
        // with tierId=12&time-range=...&btId=-1.
        long btId = btName == null?-1: btUiServiceClient.getBtId(applicationName,btName);
        final ErrorADDStats[] errorADDStatsItem = readGetUrl("breakdown?tierId="+ tierId + "&time-range=" + timeRangeString + "&btId="+btId, new ErrorADDStats[0]);
        // A null read becomes a RuntimeException naming the application, so this method never
        // returns null.
        if (errorADDStatsItem == null) {
            throw new RuntimeException("No ErrorAddStats items found in application " + applicationName);
        } else {
            return errorADDStatsItem;
        }
    }
}
