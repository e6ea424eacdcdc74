/*
 * Declares the business transaction queries for the mobile UI, each scoped by an application id.
 * They go from a list of names, to summaries for chosen ids over a time range string, to one
 * transaction's detail with an optional baseline. Every method may throw ServerException.
 */
package com.appdynamics.mobileapp.api.newerapi;

import com.appdynamics.mobileapp.dto.v1.BusinessTransactionDetailV1;
import com.appdynamics.mobileapp.dto.v1.BusinessTransactionSummaryV1;
import com.appdynamics.mobileapp.dto.v4.RecordV4;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface BusinessTransactionMobileUiServiceV4 {

    RecordV4[] getBTNamesByAppIdV4(long applicationId) throws ServerException;

    BusinessTransactionSummaryV1[] getBTSummariesByIdsV4(long applicationId, String timeRangeString, Long[] btIdsList) throws ServerException;

    BusinessTransactionDetailV1 getBusinessTransactionDetailV4(long applicationId, long businessTransactionId, boolean includeBaseline, String timeRangeString, int maxDataPoints) throws ServerException;
}
