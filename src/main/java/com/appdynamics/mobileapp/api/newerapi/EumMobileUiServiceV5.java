/*
 * Declares EUM mobile app queries: summaries over a time range string, and one app's details keyed
 * by container id, app id and platform. Both may throw ServerException.
 */
package com.appdynamics.mobileapp.api.newerapi;

import com.appdynamics.mobileapp.dto.v5.EumMobileAppDetailsV5;
import com.appdynamics.mobileapp.dto.v5.EumMobileApplicationSummaryV5;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface EumMobileUiServiceV5 {

    EumMobileApplicationSummaryV5[] getEumMobileApplicationSummaries(String timeRangeString) throws ServerException;

    EumMobileAppDetailsV5 getEumMobileAppDetails(long appContainerId, long mobileAppId, String platform, String timeRangeString, int maxNumDataPoints) throws ServerException;
}
