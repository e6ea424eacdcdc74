/*
 * Builds the all-applications health view in two ordered steps. First it collects the ids of the
 * APM applications whose names pass the optional filter. Then it asks the application performance
 * stats service for each one's overall health over the time range, because that call needs the id
 * list. The results fill two things in the view data: a count per health state and a map of
 * severities keyed by application id. When no application matches, the stats service is never
 * called, and both the count and the map stay empty.
 */
package com.appdynamics.ui.apm.impl.app;

import com.appdynamics.ui.api.apm.app.AllAppPerformanceViewData;
import com.appdynamics.ui.api.apm.app.ApplicationHealthUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.SeveritySummary;
import com.fenvetra.ee.controller.api.dto.pages.applications.AllApplicationsFields;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The health of all APM applications of the account over a time range, from their incidents.
 */
public class ApplicationHealthUiServiceImpl extends AUiService implements ApplicationHealthUiService {

    /**
     * The filter, when given, keeps the applications whose name contains it, ignoring case. The
     * summary counts the applications by overall health; the map holds each one's incident
     * severities.
     */
    @Override
    public AllAppPerformanceViewData getAllAppPerformanceViewData(String timeRange, String filter) throws ServerException {
        List<Long> applicationIds = new ArrayList<Long>();
        Application[] applications = getUIServiceLocator().getApplicationManager().getApplicationsAllTypes().getApmApplications();
        if (applications != null) {
            for (Application application : applications) {
                // A null or empty filter keeps every application; otherwise both sides are
                // lowercased first, so the filter "Shop" keeps an application named
                // "webshop-prod".
                if (filter == null || filter.isEmpty()
                        || application.getName().toLowerCase().contains(filter.toLowerCase())) {
                    applicationIds.add(application.getId());
                }
            }
        }

        PerformanceStateSummary healthSummary = new PerformanceStateSummary();
        HashMap<Long, SeveritySummary> severitySummaries = new HashMap<Long, SeveritySummary>();
        // With an empty id list the stats call is skipped entirely, so the view gets a fresh,
        // empty summary and an empty map rather than a query with no ids.
        if (!applicationIds.isEmpty()) {
            ApplicationPerformanceSummary[] summaries = getUIServiceLocator().getApplicationPerformanceStatsService()
                    .computeApplicationPerformanceSummaries(Collections.singletonList(AllApplicationsFields.APP_OVERALL_HEALTH),
                            applicationIds, getTimeRangeFromUrlParam(timeRange));
            for (ApplicationPerformanceSummary summary : summaries) {
                SeveritySummary severity = summary.getIncidentSeveritySummary();
                severitySummaries.put(summary.getApplicationId(), severity);
                // A missing severity summary is passed on as a null state instead of being
                // dereferenced, and the map still records the application's id, with a null value.
                healthSummary.increment(severity == null ? null : severity.getPerformanceState());
            }
        }

        AllAppPerformanceViewData viewData = new AllAppPerformanceViewData();
        viewData.setAllApplicationsHealthSummary(healthSummary);
        viewData.setApplicationSeveritySummaries(severitySummaries);
        return viewData;
    }
}
