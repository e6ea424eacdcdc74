/*
 * Exposes POST endpoints that feed a mobile application scorecard: rolled-up metric groups,
 * derived crash and HTTP error rates, health rule violation status, network-request health bar
 * counts and event counts. Every endpoint receives an EUMMobileCommonQuery carrying the
 * application id, the mobile application id and a time range string. getMetrics picks a definition
 * set using the mobile app's platform and internal name and sends it as one rolled-up metric
 * query; the public methods then add rate entries or remove denominators. Health data is gathered
 * by wrapping one status object in a nested map keyed first by application id, then by mobile
 * application id, and passing it to the EUM manager.
 */
package com.appdynamics.ui.controllerWeb.services.eum.mobile;

import com.appdynamics.ui.api.eum.mobile.EUMMobileCommonQuery;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileAppScorecardMetrics;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileScorecardData;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.MobileEventCounts;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricQuery;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricViewDataDefinition;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileHealthRuleViolationStatus;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("mobileScorecardUiService")
@UiCodeGen
public class MobileScorecardUiService extends AMobileUiService {

    /**
     * Selects which definition array of EUMMobileAppScorecardMetrics getMetrics sends; each
     * constant maps to one getter in its switch.
     */
    private static enum MetricDefinitionsGroup {
        ALL_DEFINITIONS,
        NETWORK_REQUEST_SCORECARD_DEFINITIONS,
        CRASH_DEFINITIONS,
        HTTP_ERROR_DEFINITIONS,
        SEVERE_CODE_ISSUES_DEFINITIONS //not currently used
    }

    @POST
    @Path("getMobileAppScorecardData")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public EUMMobileScorecardData getMobileAppScorecardData(EUMMobileCommonQuery query) throws ServerException {

        // This time range is used only for the health rule lookup. getMetrics and
        // getMobileEventCounts each parse query.getTimeRangeString() again with the same pipe
        // separator.
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(query.getTimeRangeString(), "\\|");

        Map<String, MetricViewData> metrics = this.getMetrics(query, MetricDefinitionsGroup.ALL_DEFINITIONS);
        // Rates are stored under new keys beside their inputs, so the full scorecard keeps
        // appCrashesPerMin, appStartsPerMin, httpErrorsPerMin and networkRequestsPerMin as well.
        // These keys must match the ones placed in the map from the ALL_DEFINITIONS set; otherwise
        // HashMap.get hands null to getRateMetricViewData.
        metrics.put("crashRate", getRateMetricViewData(
                metrics.get("appCrashesPerMin"),
                metrics.get("appStartsPerMin")));
        metrics.put("httpErrorRate", getRateMetricViewData(
                metrics.get("httpErrorsPerMin"),
                metrics.get("networkRequestsPerMin")));

        // The status object sits in a two-level map, from application id to mobile application id
        // to status, with one entry at each level. It is read only after
        // populateMobileHealthRuleViolationStatuses runs, so its values come from the manager
        // filling that same instance through the map.
        EUMMobileHealthRuleViolationStatus healthRuleViolationStatus = new EUMMobileHealthRuleViolationStatus();
        Map<Long, Map<Long, EUMMobileHealthRuleViolationStatus>> healthRulesStatusesByMobileAppByApp = new HashMap<Long, Map<Long, EUMMobileHealthRuleViolationStatus>>();
        Map<Long, EUMMobileHealthRuleViolationStatus> healthRuleStatusesByMobileApp = new HashMap<Long, EUMMobileHealthRuleViolationStatus>();

        healthRuleStatusesByMobileApp.put(query.getMobileAppId(), healthRuleViolationStatus);
        healthRulesStatusesByMobileAppByApp.put(query.getApplicationId(), healthRuleStatusesByMobileApp);
        this.getUIServiceLocator().getEUMManager().populateMobileHealthRuleViolationStatuses(healthRulesStatusesByMobileAppByApp,timeRangeSpecifier);

        MobileEventCounts eventCounts = getMobileEventCounts(query);

        EUMMobileScorecardData eumMobileScorecardData = new EUMMobileScorecardData();
        eumMobileScorecardData.metrics = metrics;
        eumMobileScorecardData.healthRuleViolationStatus = healthRuleViolationStatus;
        eumMobileScorecardData.eventCounts = eventCounts;
        // Total crashes come from a new AnalyticsCrashDashboardUiService created for this call and
        // given the same query.
        eumMobileScorecardData.totalCrashes = (new AnalyticsCrashDashboardUiService()).getTotalCrashesForTimeRange(query);

        return eumMobileScorecardData;
    }

    /**
     * Runs the same single-entry nested map lookup as the full scorecard and returns only the
     * filled status object.
     */
    @POST
    @Path("getMobileAppHealthStatus")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public EUMMobileHealthRuleViolationStatus getMobileAppHealthStatus(EUMMobileCommonQuery query) throws ServerException {

        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(query.getTimeRangeString(), "\\|");

        EUMMobileHealthRuleViolationStatus healthRuleViolationStatus = new EUMMobileHealthRuleViolationStatus();
        Map<Long, Map<Long, EUMMobileHealthRuleViolationStatus>> healthRulesStatusesByMobileAppByApp = new HashMap<Long, Map<Long, EUMMobileHealthRuleViolationStatus>>();
        Map<Long, EUMMobileHealthRuleViolationStatus> healthRuleStatusesByMobileApp = new HashMap<Long, EUMMobileHealthRuleViolationStatus>();

        healthRuleStatusesByMobileApp.put(query.getMobileAppId(), healthRuleViolationStatus);
        healthRulesStatusesByMobileAppByApp.put(query.getApplicationId(), healthRuleStatusesByMobileApp);
        this.getUIServiceLocator().getEUMManager().populateMobileHealthRuleViolationStatuses(healthRulesStatusesByMobileAppByApp,timeRangeSpecifier);

        return healthRuleViolationStatus;
    }

    @POST
    @Path("getNetworkRequestScorecardMetrics")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Map<String, MetricViewData> getNetworkRequestScorecardMetrics(EUMMobileCommonQuery query) throws ServerException {

        // The map is returned unchanged; no rate is derived for this group.
        Map<String, MetricViewData> metrics = this.getMetrics(query, MetricDefinitionsGroup.NETWORK_REQUEST_SCORECARD_DEFINITIONS);
        return metrics;
    }

    @POST
    @Path("getCrashMetrics")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Map<String, MetricViewData> getCrashMetrics(EUMMobileCommonQuery query) throws ServerException {

        Map<String, MetricViewData> metrics = this.getMetrics(query, MetricDefinitionsGroup.CRASH_DEFINITIONS);

        // The rate must be computed before appStartsPerMin is removed. The starts count serves
        // only as the denominator and is left out of the response, while appCrashesPerMin stays in
        // it.
        metrics.put("crashRate", getRateMetricViewData(
                metrics.get("appCrashesPerMin"),
                metrics.get("appStartsPerMin")));
        metrics.remove("appStartsPerMin");
        return metrics;
    }

    @POST
    @Path("getHttpErrorMetrics")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Map<String, MetricViewData> getHttpErrorMetrics(EUMMobileCommonQuery query) throws ServerException {

        Map<String, MetricViewData> metrics = this.getMetrics(query, MetricDefinitionsGroup.HTTP_ERROR_DEFINITIONS);


        // As with crashes, the rate must be built before networkRequestsPerMin is removed. The
        // request count serves only as the denominator, and httpErrorsPerMin remains in the
        // returned map.
        metrics.put("httpErrorRate", getRateMetricViewData(
                metrics.get("httpErrorsPerMin"),
                metrics.get("networkRequestsPerMin")));

        metrics.remove("networkRequestsPerMin");
        return metrics;
    }

    @POST
    @Path("getMobileEventCounts")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public MobileEventCounts getMobileEventCounts(EUMMobileCommonQuery query) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(query.getTimeRangeString(), "\\|");
        // Event counts are requested for the mobile application as an entity, scoped by the parent
        // application id and the parsed time range.
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.MOBILE_APPLICATION, query.getMobileAppId());
        return getUIServiceLocator().getEUMManager().getMobileEventCounts(query.getApplicationId(), entityDefinition, timeRangeSpecifier);
    }

    @TSCodeGen(exclude = true)
    private Map<String, MetricViewData> getMetrics(EUMMobileCommonQuery query, MetricDefinitionsGroup metricDefinitionsGroup) throws ServerException {

        MobileApplication mobileApp = getUIServiceLocator().getMobileApplicationManager().getMobileApplicationById(query.getMobileAppId());
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(query.getTimeRangeString(), "\\|");

        // The definitions are built from the app's platform and internal name. If
        // getMobileApplicationById returns null, this line throws NullPointerException.
        EUMMobileAppScorecardMetrics eumMobileAppScorecardMetrics = new EUMMobileAppScorecardMetrics(mobileApp.getPlatform(), mobileApp.getInternalName());
        EUMMetricViewDataDefinition[] metricDefs;

        switch (metricDefinitionsGroup) {
            case ALL_DEFINITIONS: {
                metricDefs = eumMobileAppScorecardMetrics.getAll();
                break;
            }
            case NETWORK_REQUEST_SCORECARD_DEFINITIONS: {
                metricDefs = eumMobileAppScorecardMetrics.getDefinitionsForNetworkRequestScorecard();
                break;
            }
            case CRASH_DEFINITIONS: {
                metricDefs = eumMobileAppScorecardMetrics.getDefinitionsForCrashes();
                break;
            }
            case HTTP_ERROR_DEFINITIONS: {
                metricDefs = eumMobileAppScorecardMetrics.getDefinitionsForHttpErrors();
                break;
            }
            case SEVERE_CODE_ISSUES_DEFINITIONS: {
                metricDefs = eumMobileAppScorecardMetrics.getDefinitionsForSevereCodeIssues();
                break;
            }
            // No constant reaches this branch, because every enum value has its own case.
            // Collections.emptyMap() is immutable, so a caller that puts a rate entry into it
            // would throw UnsupportedOperationException.
            default:
                return Collections.emptyMap();
        }


        // One query carries the whole definition array and the application id, so every metric in
        // the group is fetched in a single call over the same window.
        EUMMetricQuery metricQuery = new EUMMetricQuery();
        metricQuery.setTimeRangeSpecifier(timeRangeSpecifier);
        metricQuery.setApplicationId(query.getApplicationId());
        metricQuery.setMetricQueries(metricDefs);

        Map<String, MetricViewData> metrics = new HashMap<String, MetricViewData>();
        // The map is filled from metricDefs before populateMetricViewDataWithRolledUpMetricsOnly
        // runs on the query that holds that same array. The map is returned with no further change
        // after that call.
        addAllMetricDefsToMap(metricDefs, metrics);
        getUIServiceLocator().getUIManager().populateMetricViewDataWithRolledUpMetricsOnly(metricQuery);

        return metrics;
    }

    @POST
    @Path("getNetworkRequestHealthBarData")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public PerformanceStateSummary getNetworkRequestHealthBarData(EUMMobileCommonQuery query) throws ServerException {
        // Uses the single-argument getTimeRangeFromUrlParam overload, unlike the other endpoints,
        // which pass the escaped pipe separator.
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(query.getTimeRangeString());

        EUMMobileHealthRuleViolationStatus healthRuleViolationStatus = new EUMMobileHealthRuleViolationStatus();
        Map<Long, Map<Long, EUMMobileHealthRuleViolationStatus>> healthRulesStatusesByMobileAppByApp = new HashMap<Long, Map<Long, EUMMobileHealthRuleViolationStatus>>();
        Map<Long, EUMMobileHealthRuleViolationStatus> healthRuleStatusesByMobileApp = new HashMap<Long, EUMMobileHealthRuleViolationStatus>();

        healthRuleStatusesByMobileApp.put(query.getMobileAppId(), healthRuleViolationStatus);
        healthRulesStatusesByMobileAppByApp.put(query.getApplicationId(), healthRuleStatusesByMobileApp);
        this.getUIServiceLocator().getEUMManager().populateMobileHealthRuleViolationStatuses(healthRulesStatusesByMobileAppByApp,timeRangeSpecifier);

        // The summary takes three counts from the filled status, in order: getNumNRNormal,
        // getNumNRWarningViolations and getNumNRCriticalViolations, as normal, warning and
        // critical.
        PerformanceStateSummary performanceStateSummary = new PerformanceStateSummary(
                healthRuleViolationStatus.getNumNRNormal(),
                healthRuleViolationStatus.getNumNRWarningViolations(),
                healthRuleViolationStatus.getNumNRCriticalViolations()
        );


        return performanceStateSummary;
    }


}
