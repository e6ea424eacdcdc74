/*
 * Turns controller performance data into mobile usage-stats DTOs. The array overload makes an
 * output array of the same length and converts each element by index through the single-item
 * overload. That overload needs an EUMPerformanceDataAveraged instance. It names the DTO after the
 * last segment of the identifier's metric folder path. It fills each metric with the reported
 * value, or with the first-timeslice default when the value is null.
 */
package com.appdynamics.ui.controllerWeb.eum.factory;

import com.appdynamics.ui.api.eum.mobile.usageStats.EUMMobileUsageStatsPerformanceDTO;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceData;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceDataAveraged;

public class EUMMobileUsageStatsPerformanceDTOFactory
{
    public static EUMMobileUsageStatsPerformanceDTO[] from(EUMPerformanceData[] data)
    {
        // The output has the same length and order as the input, so an empty array gives an empty
        // array. A null array throws at data.length.
        EUMMobileUsageStatsPerformanceDTO[] returnList = new EUMMobileUsageStatsPerformanceDTO[data.length];
        for (int i=0; i<data.length; i++)
        {
            returnList[i] = from(data[i]);
        }
        return returnList;
    }
    
    public static EUMMobileUsageStatsPerformanceDTO from(EUMPerformanceData data)
    {
        EUMMobileUsageStatsPerformanceDTO returnDTO = new EUMMobileUsageStatsPerformanceDTO();
        // Any other EUMPerformanceData subtype throws ClassCastException here, and a null element
        // fails at the next line.
        EUMPerformanceDataAveraged dataAveraged = (EUMPerformanceDataAveraged) data;
        returnDTO.identifier = dataAveraged.getIdentifier();

        String[] metricPathArray = returnDTO.identifier.getMetricFolderPath();
        // For a folder path of {"A", "B", "C"} the name is "C". An empty path array makes the
        // index -1 and throws ArrayIndexOutOfBoundsException.
        returnDTO.name = metricPathArray[metricPathArray.length - 1];

        // Missing values fall back to the default performance value of the first timeslice
        returnDTO.startsPerMinute = dataAveraged.getStartsPerMinute() == null 
                ? PerformanceValue.getPerformanceValueForFirstTimeslice(null) : dataAveraged.getStartsPerMinute();
                        
        // Each getter is called twice, once for the null test and once for the value.
        returnDTO.totalStarts = dataAveraged.getTotalStarts() == null 
                ? PerformanceValue.getPerformanceValueForFirstTimeslice(null) : dataAveraged.getTotalStarts();

        returnDTO.requestsPerMinute = dataAveraged.getRequestsPerMinute() == null 
                ? PerformanceValue.getPerformanceValueForFirstTimeslice(null) : dataAveraged.getRequestsPerMinute();

        returnDTO.totalRequests = dataAveraged.getTotalRequests() == null 
                ? PerformanceValue.getPerformanceValueForFirstTimeslice(null) : dataAveraged.getTotalRequests();

        returnDTO.networkRequestTime = dataAveraged.getNetworkRequestTime() == null 
                ? PerformanceValue.getPerformanceValueForFirstTimeslice(null) : dataAveraged.getNetworkRequestTime();
        
        // This reads the same getter as requestsPerMinute above, so both DTO fields receive the
        // same value or the same fallback.
        returnDTO.requestsPerMinuteData = dataAveraged.getRequestsPerMinute() == null 
                ? PerformanceValue.getPerformanceValueForFirstTimeslice(null) : dataAveraged.getRequestsPerMinute();

        returnDTO.httpErrors = dataAveraged.getHttpErrors() == null 
                ? PerformanceValue.getPerformanceValueForFirstTimeslice(null) : dataAveraged.getHttpErrors();

        returnDTO.networkErrors = dataAveraged.getNetworkErrors() == null 
                ? PerformanceValue.getPerformanceValueForFirstTimeslice(null) : dataAveraged.getNetworkErrors();
        
        return returnDTO;
    }
}
