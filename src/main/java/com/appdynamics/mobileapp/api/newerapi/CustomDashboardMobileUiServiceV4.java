/*
 * Declares lookups of custom dashboard summaries for a tier, for nodes and with no scope. The node
 * lookup also takes a parameter named tierId.
 */
package com.appdynamics.mobileapp.api.newerapi;

import com.appdynamics.mobileapp.dto.v1.CustomDashboardSummaryV1;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface CustomDashboardMobileUiServiceV4 {

    CustomDashboardSummaryV1[] getTierCustomDashboardSummariesV4(long tierId) throws ServerException;

    CustomDashboardSummaryV1[] getNodeCustomDashboardSummariesV4(long tierId) throws ServerException;

    CustomDashboardSummaryV1[] getCustomDashboardSummariesV4() throws ServerException;
}
