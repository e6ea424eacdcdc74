/*
 * Bundles one entry's web usage statistics: a name, twenty PerformanceValue measures and an
 * EUMIdentifer, with no computation. Every field is public and also has a getter and setter. Both
 * routes read and write the same field, so callers may mix them. No field has an initializer, so
 * each stays null until it is set.
 */
package com.appdynamics.ui.api.eum.web.usageStats;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.api.dto.ui.EUMIdentifer;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMWebUsageStatsPerformanceDTO
{

    /**
     * Set independently of identifier; nothing in this class keeps the two consistent.
     */
    public String name;
    /**
     * Three separate request measures; none is derived from another here, so any sum or ratio
     * between them depends on whatever code fills them.
     */
    public PerformanceValue totalRequests;
    public PerformanceValue pageRequestsCount;
    public PerformanceValue totalPageRequests;
    /**
     * The timing measures from here through serverConnectionTime are stored independently; no
     * ordering or total among them is enforced.
     */
    public PerformanceValue responseTime;
    public PerformanceValue visuallyCompleteTime;
    public PerformanceValue pageCompleteTime;
    public PerformanceValue pageReadyTime;
    public PerformanceValue frontEndTime;
    public PerformanceValue pageRenderTime;
    public PerformanceValue documentReadyTime;
    public PerformanceValue pageDownloadTime;
    public PerformanceValue ajaxResponseDownloadTime;
    public PerformanceValue documentProcessingTime;
    public PerformanceValue ajaxCallbackExecutionTime;
    public PerformanceValue firstByteTime;
    public PerformanceValue responseAvailableTime;
    public PerformanceValue serverConnectionTime;
    /**
     * Error measures; errorsPerMinute is stored as given and is not computed from totalNumErrors
     * in this class.
     */
    public PerformanceValue totalNumErrors;
    public PerformanceValue errorsPerMinute;
    public PerformanceValue ajaxRequestErrors;
    public EUMIdentifer identifier;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Returns the stored reference itself, so changing the returned object changes this DTO; every
     * getter below works the same way.
     */
    public PerformanceValue getTotalRequests()
    {
        return totalRequests;
    }

    /**
     * Stores the caller's reference without copying or checking it, so passing null clears the
     * value; every setter below behaves alike.
     */
    public void setTotalRequests(PerformanceValue totalRequests)
    {
        this.totalRequests = totalRequests;
    }

    public PerformanceValue getPageRequestsCount()
    {
        return pageRequestsCount;
    }

    public void setPageRequestsCount(PerformanceValue pageRequestsCount)
    {
        this.pageRequestsCount = pageRequestsCount;
    }

    public PerformanceValue getTotalPageRequests()
    {
        return totalPageRequests;
    }

    public void setTotalPageRequests(PerformanceValue totalPageRequests)
    {
        this.totalPageRequests = totalPageRequests;
    }

    public PerformanceValue getResponseTime()
    {
        return responseTime;
    }

    public void setResponseTime(PerformanceValue responseTime)
    {
        this.responseTime = responseTime;
    }

    /**
     * The accessors list pageReadyTime before visuallyCompleteTime, unlike the field order; this
     * order has no effect on serialization through the public fields.
     */
    public PerformanceValue getPageReadyTime()
    {
        return pageReadyTime;
    }

    public void setPageReadyTime(PerformanceValue pageReadyTime)
    {
        this.pageReadyTime = pageReadyTime;
    }

    public PerformanceValue getVisuallyCompleteTime()
    {
        return visuallyCompleteTime;
    }

    public void setVisuallyCompleteTime(PerformanceValue visuallyCompleteTime)
    {
        this.visuallyCompleteTime = visuallyCompleteTime;
    }

    public PerformanceValue getPageCompleteTime()
    {
        return pageCompleteTime;
    }

    public void setPageCompleteTime(PerformanceValue pageCompleteTime)
    {
        this.pageCompleteTime = pageCompleteTime;
    }

    public PerformanceValue getFrontEndTime()
    {
        return frontEndTime;
    }

    public void setFrontEndTime(PerformanceValue frontEndTime)
    {
        this.frontEndTime = frontEndTime;
    }

    public PerformanceValue getPageRenderTime()
    {
        return pageRenderTime;
    }

    public void setPageRenderTime(PerformanceValue pageRenderTime)
    {
        this.pageRenderTime = pageRenderTime;
    }

    public PerformanceValue getDocumentReadyTime()
    {
        return documentReadyTime;
    }

    public void setDocumentReadyTime(PerformanceValue documentReadyTime)
    {
        this.documentReadyTime = documentReadyTime;
    }

    public PerformanceValue getPageDownloadTime()
    {
        return pageDownloadTime;
    }

    public void setPageDownloadTime(PerformanceValue pageDownloadTime)
    {
        this.pageDownloadTime = pageDownloadTime;
    }

    public PerformanceValue getAjaxResponseDownloadTime()
    {
        return ajaxResponseDownloadTime;
    }

    public void setAjaxResponseDownloadTime(PerformanceValue ajaxResponseDownloadTime)
    {
        this.ajaxResponseDownloadTime = ajaxResponseDownloadTime;
    }

    public PerformanceValue getDocumentProcessingTime()
    {
        return documentProcessingTime;
    }

    public void setDocumentProcessingTime(PerformanceValue documentProcessingTime)
    {
        this.documentProcessingTime = documentProcessingTime;
    }

    public PerformanceValue getAjaxCallbackExecutionTime()
    {
        return ajaxCallbackExecutionTime;
    }

    public void setAjaxCallbackExecutionTime(PerformanceValue ajaxCallbackExecutionTime)
    {
        this.ajaxCallbackExecutionTime = ajaxCallbackExecutionTime;
    }

    public PerformanceValue getFirstByteTime()
    {
        return firstByteTime;
    }

    public void setFirstByteTime(PerformanceValue firstByteTime)
    {
        this.firstByteTime = firstByteTime;
    }

    public PerformanceValue getResponseAvailableTime()
    {
        return responseAvailableTime;
    }

    public void setResponseAvailableTime(PerformanceValue responseAvailableTime)
    {
        this.responseAvailableTime = responseAvailableTime;
    }

    public PerformanceValue getServerConnectionTime()
    {
        return serverConnectionTime;
    }

    public void setServerConnectionTime(PerformanceValue serverConnectionTime)
    {
        this.serverConnectionTime = serverConnectionTime;
    }

    /**
     * Holds a count of errors for the entry as its own value; it is not recomputed when
     * errorsPerMinute or ajaxRequestErrors change.
     */
    public PerformanceValue getTotalNumErrors()
    {
        return totalNumErrors;
    }

    public void setTotalNumErrors(PerformanceValue totalNumErrors)
    {
        this.totalNumErrors = totalNumErrors;
    }

    public PerformanceValue getErrorsPerMinute()
    {
        return errorsPerMinute;
    }

    public void setErrorsPerMinute(PerformanceValue errorsPerMinute)
    {
        this.errorsPerMinute = errorsPerMinute;
    }

    public PerformanceValue getAjaxRequestErrors()
    {
        return ajaxRequestErrors;
    }

    public void setAjaxRequestErrors(PerformanceValue ajaxRequestErrors)
    {
        this.ajaxRequestErrors = ajaxRequestErrors;
    }

    /**
     * Returns null until setIdentifier is called, since the field has no default.
     */
    public EUMIdentifer getIdentifier()
    {
        return identifier;
    }

    public void setIdentifier(EUMIdentifer identifier)
    {
        this.identifier = identifier;
    }
}
