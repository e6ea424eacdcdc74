/*
 * Implements the mobile info points UI service by delegating to other services. getAppVersions
 * returns the EUM manager's app version identifiers for one mobile app. getMobileInfoPoints packs
 * its arguments into an EUMMobileCommonQuery and hands that query to a timers-and-metrics service
 * instance.
 */
package com.appdynamics.ui.controllerWeb.services.eum.mobile;

import com.appdynamics.ui.api.eum.mobile.EUMMobileCommonQuery;
import com.appdynamics.ui.api.eum.mobile.customData.EUMMobileCustomDataResults;
import com.appdynamics.ui.api.eum.mobile.customData.MobileInfoPointsUiService;
import com.fenvetra.ee.controller.api.dto.ui.EUMIdentifer;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.logging.Logger;

public class MobileInfoPointsUiServiceImpl
        extends AMobileUiService
        implements MobileInfoPointsUiService {
    private static Logger logger = Logger.getLogger(MobileInfoPointsUiServiceImpl.class.getName());
    private static final String INFO_POINT = "INFO_POINT";

    @Override
    public EUMIdentifer[] getAppVersions(long applicationId, long mobileApplicationId, String platform)
            throws ServerException {
        return getUIServiceLocator().getEUMManager().getAppVersionIdentifiersForMobileApp(applicationId, mobileApplicationId, platform);
    }

    @Override
    public EUMMobileCustomDataResults getMobileInfoPoints(long applicationId, long mobileApplicationId, String platform, String timeRangeString)
            throws ServerException {
        // The time range string is passed through without parsing at this layer.
        EUMMobileCommonQuery searchQuery = new EUMMobileCommonQuery();
        searchQuery.setApplicationId(applicationId);
        searchQuery.setPlatform(platform);
        searchQuery.setMobileAppId(mobileApplicationId);
        searchQuery.setTimeRangeString(timeRangeString);

        // A new timers-and-metrics service is created on each call and used once, so nothing
        // carries over between requests.
        MobileTimersAndMetricsUiServiceImpl mobileTimersAndMetricsUiService = new MobileTimersAndMetricsUiServiceImpl();
        return mobileTimersAndMetricsUiService.getMobileInfoPoints(searchQuery);
    }
}
