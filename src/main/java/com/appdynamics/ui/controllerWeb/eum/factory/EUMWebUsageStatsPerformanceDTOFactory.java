/*
 * Turns controller performance data into web usage-stats DTOs, in the same way as the mobile
 * factory but with twenty web page metrics. The array overload converts each element by index, so
 * the output array always matches the input's length and order. The single-item overload requires
 * an EUMPerformanceDataAveraged instance and takes the DTO name from the last metric folder path
 * segment. It then fills each metric with the reported value, or with the first-timeslice default
 * when that value is null.
 */
package com.appdynamics.ui.controllerWeb.eum.factory;

import com.appdynamics.ui.api.eum.web.usageStats.EUMWebUsageStatsPerformanceDTO;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceData;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceDataAveraged;

public class EUMWebUsageStatsPerformanceDTOFactory
{
    /**
     * An empty input array gives an empty output array, and a null array throws at data.length.
     */
    public static EUMWebUsageStatsPerformanceDTO[] from(EUMPerformanceData[] data)
    {
        EUMWebUsageStatsPerformanceDTO[] returnList = new EUMWebUsageStatsPerformanceDTO[data.length];
        for (int i=0; i<data.length; i++)
        {
            returnList[i] = from(data[i]);
        }
        return returnList;
    }
    
    /**
     * Only the identifier and the twenty metric fields below are set. Any other field of
     * EUMWebUsageStatsPerformanceDTO is left untouched by this method.
     */
    public static EUMWebUsageStatsPerformanceDTO from(EUMPerformanceData data)
    {
        EUMWebUsageStatsPerformanceDTO returnDTO = new EUMWebUsageStatsPerformanceDTO();
        // A subtype other than EUMPerformanceDataAveraged throws ClassCastException, and a null
        // element fails when the identifier is read.
        EUMPerformanceDataAveraged dataAveraged = (EUMPerformanceDataAveraged) data;
        // The identifier is stored on the DTO and then read back to derive the name, so a null
        // identifier throws on the next line.
        returnDTO.identifier = dataAveraged.getIdentifier();

        String[] metricPathArray = returnDTO.identifier.getMetricFolderPath();
        // For a folder path of {"Pages", "checkout"} the name becomes "checkout". An empty path
        // array throws ArrayIndexOutOfBoundsException because the index is -1.
        returnDTO.name = metricPathArray[metricPathArray.length - 1];

        // Missing values fall back to the default performance value of the first timeslice
        returnDTO.pageRequestsCount = dataAveraged.getPageRequestsCount() == null 
                ? PerformanceValue.getPerformanceValueForFirstTimeslice(null) : dataAveraged.getPageRequestsCount();
        // Every assignment below uses the same null test and fallback. A new metric needs both a
        // DTO field and a matching assignment here, or this method leaves that field unset.
        returnDTO.totalRequests = dataAveraged.getTotalRequests() == null 
                ? PerformanceValue.getPerformanceValueForFirstTimeslice(null) : dataAveraged.getTotalRequests();
        returnDTO.totalPageRequests = dataAveraged.getTotalPageRequests() == null 
                ? PerformanceValue.getPerformanceValueForFirstTimeslice(null) : dataAveraged.getTotalPageRequests();
        returnDTO.responseTime = dataAveraged.getResponseTime() == null 
                ? PerformanceValue.getPerformanceValueForFirstTimeslice(null) : dataAveraged.getResponseTime();
        returnDTO.pageReadyTime = dataAveraged.getPageReadyTime() == null 
                ? PerformanceValue.getPerformanceValueForFirstTimeslice(null) : dataAveraged.getPageReadyTime();
        returnDTO.firstByteTime = dataAveraged.getFirstByteTime() == null 
                ? PerformanceValue.getPerformanceValueForFirstTimeslice(null) : dataAveraged.getFirstByteTime();
        returnDTO.frontEndTime = dataAveraged.getFrontEndTime() == null 
                ? PerformanceValue.getPerformanceValueForFirstTimeslice(null) : dataAveraged.getFrontEndTime();
        returnDTO.pageRenderTime = dataAveraged.getPageRenderTime() == null 
                ? PerformanceValue.getPerformanceValueForFirstTimeslice(null) : dataAveraged.getPageRenderTime();
        
        // Each getter is called twice, once for the null check and once for the value, so it must
        // return the same result both times.
        returnDTO.documentReadyTime = dataAveraged.getDocumentReadyTime() == null 
                ? PerformanceValue.getPerformanceValueForFirstTimeslice(null) : dataAveraged.getDocumentReadyTime();
        returnDTO.visuallyCompleteTime = dataAveraged.getVisuallyCompleteTime() == null 
                ? PerformanceValue.getPerformanceValueForFirstTimeslice(null) : dataAveraged.getVisuallyCompleteTime();
        returnDTO.pageCompleteTime = dataAveraged.getPageCompleteTime() == null 
                ? PerformanceValue.getPerformanceValueForFirstTimeslice(null) : dataAveraged.getPageCompleteTime();
        returnDTO.pageDownloadTime = dataAveraged.getPageDownloadTime() == null 
                ? PerformanceValue.getPerformanceValueForFirstTimeslice(null) : dataAveraged.getPageDownloadTime();
        returnDTO.ajaxResponseDownloadTime = dataAveraged.getAjaxResponseDownloadTime() == null 
                ? PerformanceValue.getPerformanceValueForFirstTimeslice(null) : dataAveraged.getAjaxResponseDownloadTime();
        returnDTO.documentProcessingTime = dataAveraged.getDocumentProcessingTime() == null 
                ? PerformanceValue.getPerformanceValueForFirstTimeslice(null) : dataAveraged.getDocumentProcessingTime();
        returnDTO.ajaxCallbackExecutionTime = dataAveraged.getAjaxCallbackExecutionTime() == null 
                ? PerformanceValue.getPerformanceValueForFirstTimeslice(null) : dataAveraged.getAjaxCallbackExecutionTime();
        
        // These two timing values take the same fallback as the ones above.
        returnDTO.responseAvailableTime = dataAveraged.getResponseAvailableTime() == null 
                ? PerformanceValue.getPerformanceValueForFirstTimeslice(null) : dataAveraged.getResponseAvailableTime();
        returnDTO.serverConnectionTime = dataAveraged.getServerConnectionTime() == null 
                ? PerformanceValue.getPerformanceValueForFirstTimeslice(null) : dataAveraged.getServerConnectionTime();
        // The error counters also fall back to the first-timeslice default, so a missing error
        // count yields that default rather than a null field.
        returnDTO.totalNumErrors = dataAveraged.getTotalNumErrors() == null 
                ? PerformanceValue.getPerformanceValueForFirstTimeslice(null) : dataAveraged.getTotalNumErrors();
        returnDTO.errorsPerMinute = dataAveraged.getErrorsPerMinute() == null 
                ? PerformanceValue.getPerformanceValueForFirstTimeslice(null) : dataAveraged.getErrorsPerMinute();
        returnDTO.ajaxRequestErrors = dataAveraged.getAjaxRequestErrors() == null 
                ? PerformanceValue.getPerformanceValueForFirstTimeslice(null) : dataAveraged.getAjaxRequestErrors();
        return returnDTO;
    }

}
