/*
 * Pairs an array of page performance summaries with one percentile information object. The object
 * is built either with the two-argument constructor or with the empty one followed by setters.
 * Constructors and setters store the references they receive, so null is accepted and a later
 * change to the passed array shows through this object.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.eumcloud.PagePerformanceSummary;

/**
 * Page performance summaries together with the percentile information that applies to them.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class PagePerformanceSummaryAndPercentileInfo {
    private PagePerformanceSummary[] pagePerformanceSummaries;
    private EUMPercentileInformation percentileInfo;

    public PagePerformanceSummary[] getPagePerformanceSummaries() {
        return pagePerformanceSummaries;
    }

    public void setPagePerformanceSummaries(PagePerformanceSummary[] pagePerformanceSummaries) {
        this.pagePerformanceSummaries = pagePerformanceSummaries;
    }

    public EUMPercentileInformation getPercentileInfo() {
        return percentileInfo;
    }

    public void setPercentileInfo(EUMPercentileInformation percentileInfo) {
        this.percentileInfo = percentileInfo;
    }

    /**
     * Leaves both fields null, for code that builds the object empty and then fills it through the
     * setters.
     */
    public PagePerformanceSummaryAndPercentileInfo() {
    }

    /**
     * Assigns both fields directly, without copying the array or checking for null.
     */
    public PagePerformanceSummaryAndPercentileInfo(PagePerformanceSummary[] pagePerformanceSummaries,
            EUMPercentileInformation percentileInfo) {
        this.pagePerformanceSummaries = pagePerformanceSummaries;
        this.percentileInfo = percentileInfo;
    }
}
