/*
 * Declares server machine queries: names, summaries for chosen machine ids, one machine's detail
 * with an optional baseline, and raw metric series selected by a filter DTO. Every method may
 * throw ServerException.
 */
package com.appdynamics.mobileapp.api.newerapi;

import com.appdynamics.mobileapp.dto.v6.SimMachineDetailV6;
import com.appdynamics.mobileapp.dto.v6.SimMachineRecordV6;
import com.appdynamics.mobileapp.dto.v6.SimMachineSummaryV6;
import com.appdynamics.mobileapp.dto.v6.SimMetricQueryFilterDtoV6;
import com.appdynamics.mobileapp.dto.v6.SimMetricTimeSeriesDtoV6;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import java.util.HashMap;

public interface SimMobileUiServiceV6 {

    SimMachineRecordV6[] getSimMachineNamesV6() throws ServerException;

    SimMachineSummaryV6[] getSimMachineSummaries(String timeRangeString, Long[] machineIds) throws ServerException;

    SimMachineDetailV6 getSimMachineDetails(long machineId, String timeRangeString, boolean includeBaseline, int maxDataPoints) throws ServerException;

    /**
     * Returns a HashMap from a string key to a time series rather than an array, and takes all its
     * criteria from the one filter object.
     */
    HashMap<String, SimMetricTimeSeriesDtoV6> getSimMachineMetrics(SimMetricQueryFilterDtoV6 queryFilter) throws ServerException;
}
