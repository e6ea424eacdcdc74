/*
 * Declares tier queries scoped by application id: names, summaries for chosen tier ids over a time
 * range string, and one tier's detail with an optional baseline. Every method may throw
 * ServerException.
 */
package com.appdynamics.mobileapp.api.newerapi;

import com.appdynamics.mobileapp.dto.v1.TierDetailV1;
import com.appdynamics.mobileapp.dto.v1.TierSummaryV1;
import com.appdynamics.mobileapp.dto.v4.RecordV4;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface TierMobileUiServiceV4 {

    RecordV4[] getTierNamesByAppId(long applicationId) throws ServerException;

    TierSummaryV1[] getTierSummariesByIdsV4(long applicationId, String timeRangeString, Long[] tierIdsList) throws ServerException;

    TierDetailV1 getTierDetailV4( long applicationId, long tierId, boolean includeBaseline, String timeRangeString, int maxDataPoints) throws ServerException;
}
