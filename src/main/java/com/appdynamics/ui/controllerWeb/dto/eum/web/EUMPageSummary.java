/*
 * Gathers one page's end-user monitoring results in two independent EUMPageData slots, one for
 * real-user (rum) data and one for synthetic data. A caller builds it with a name and type, then
 * calls withRumData and/or withSyntheticData; each wraps the given overview, summary, percentiles
 * and the two id-keyed maps into a new EUMPageData along with the current page type. The three
 * boolean flags are kept apart from the slots: the with methods never change them, so callers set
 * them through their setters.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ui.EUMPercentileInformation;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceData;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceDataAveraged;

import java.util.HashMap;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMPageSummary {

    /**
     * Stays null until withSyntheticData or setSynthetic runs, so readers must allow for a page
     * with only one kind of data.
     */
    private EUMPageData synthetic;
    private EUMPageData rum;
    private String pageName;
    private String pageType;
    /**
     * Starts false and is not set by withRumData, so a filled rum slot can coexist with this flag
     * still false.
     */
    private boolean rumDataAvailable;
    private boolean syntheticDataAvailable;
    private boolean showRumSynthComparisonData;

    public EUMPageSummary(String pageName, String pageType) {
        this.pageName = pageName;
        this.pageType = pageType;
    }

    /**
     * Builds a new rum slot each time, replacing any earlier one rather than merging into it.
     */
    public void withRumData(EUMPerformanceDataAveraged overview,
                            EUMPerformanceData summary,
                            EUMPercentileInformation pageLoadPercentiles,
                            HashMap<Long, EUMPageRelatedBusinessTransactionData> businessTransactions,
                            HashMap<Long, EUMPageRequestData> slowestPages) {
        // Passes pageType as it stands now, so calling setPageType afterwards leaves the type
        // already handed to this EUMPageData unchanged.
        this.rum = new EUMPageData(overview, summary, pageType, pageLoadPercentiles, businessTransactions, slowestPages);
    }

    public void withSyntheticData(EUMPerformanceDataAveraged overview,
                                  EUMPerformanceData summary,
                                  EUMPercentileInformation pageLoadPercentiles,
                                  HashMap<Long, EUMPageRelatedBusinessTransactionData> businessTransactions,
                                  HashMap<Long, EUMPageRequestData> slowestPages) {
        // Same construction as the rum path, so both slots share one page type if setPageType is
        // not called in between.
        this.synthetic = new EUMPageData(overview, summary, pageType, pageLoadPercentiles, businessTransactions, slowestPages);
    }

    public EUMPageData getSynthetic() {
        return synthetic;
    }

    public void setSynthetic(EUMPageData synthetic) {
        this.synthetic = synthetic;
    }

    public EUMPageData getRum() {
        return rum;
    }

    public void setRum(EUMPageData rum) {
        this.rum = rum;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public boolean isRumDataAvailable() {
        return rumDataAvailable;
    }

    public void setRumDataAvailable(boolean rumDataAvailable) {
        this.rumDataAvailable = rumDataAvailable;
    }

    public boolean isSyntheticDataAvailable() {
        return syntheticDataAvailable;
    }

    public void setSyntheticDataAvailable(boolean syntheticDataAvailable) {
        this.syntheticDataAvailable = syntheticDataAvailable;
    }

    public boolean isShowRumSynthComparisonData() {
        return showRumSynthComparisonData;
    }

    public void setShowRumSynthComparisonData(boolean showRumSynthComparisonData) {
        this.showRumSynthComparisonData = showRumSynthComparisonData;
    }
}
