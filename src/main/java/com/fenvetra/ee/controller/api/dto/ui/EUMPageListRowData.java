/*
 * One row of a page list, exposed as public fields with no accessors or logic, so callers write
 * and read the fields directly.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMPageListRowData {
    public Long applicationId;
    public Long addId;
    public String name;
    public String internalName;
    public String type;

    /**
     * Metrics use boxed Long, so a row can carry null for a value that was never filled, which is
     * different from a filled value of 0.
     */
    public Long requestPerMinute;
    public Long totalNumberOfEndUserRequests;
    public Long endUserResponseTime;
    public Long visuallyCompleteTime;
    public Long pageCompleteTime;
    public Long domReadyTime;
    public Long frontEndTime;
    public Long resourceFetchTime;
    public Long htmlDownloadAndDomBuildingTime;
    public Long htmlDownloadTime;
    public Long ajaxResponseDownloadTime;
    public Long domBuildingTime;
    public Long ajaxCallBackExecutionTime;
    public Long firstByteTime;
    public Long responseAvailableTime;
    public Long serverConnectionTime;

    public Long totalPageViewWithJavaScriptError;
    public Long pageViewWithJavaScriptErrorPerMinute;
    public Long ajaxRequestErrorPerMinute;

    public Long outlierRequests;
    public Long totalOutlierRequests;

    /**
     * Primitive boolean, so it defaults to false when never assigned.
     */
    public boolean synthetic;
}
