/*
 * Holds the health summary page data: one PerformanceStateSummary across all applications and a
 * HashMap of SeveritySummary values keyed by Long ids.
 * ApplicationHealthUiService.getAllAppPerformanceViewData returns this type. Both parts are
 * private fields with plain getters and setters and stay null until set.
 */
package com.appdynamics.ui.api.apm.app;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.SeveritySummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;

import java.util.HashMap;

/**
 * Object for health summary page data.
 *
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class AllAppPerformanceViewData extends AViewData {


    // Health summary over all applications
    private PerformanceStateSummary allApplicationsHealthSummary;

    // Severity summaries keyed by application.
    private HashMap<Long, SeveritySummary> applicationSeveritySummaries;

    public AllAppPerformanceViewData() {
    }

    public PerformanceStateSummary getAllApplicationsHealthSummary() {
        return allApplicationsHealthSummary;
    }

    public void setAllApplicationsHealthSummary(PerformanceStateSummary allApplicationsHealthSummary) {
        this.allApplicationsHealthSummary = allApplicationsHealthSummary;
    }

    public HashMap<Long, SeveritySummary> getApplicationSeveritySummaries() {
        return applicationSeveritySummaries;
    }

    /**
     * Stores the map reference, not a copy, so later changes the caller makes to that map show
     * through getApplicationSeveritySummaries.
     */
    public void setApplicationSeveritySummaries(HashMap<Long, SeveritySummary> applicationSeveritySummaries) {
        this.applicationSeveritySummaries = applicationSeveritySummaries;
    }
}
