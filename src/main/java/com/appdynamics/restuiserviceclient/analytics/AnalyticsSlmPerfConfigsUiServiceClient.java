/*
 * Turns calls for service level performance configurations into request suffixes and hands each
 * one, with a Jackson target type, to the GET, POST and PUT helpers inherited from
 * AControllerRestServiceClient. getServiceUrl names the service path, and each method passes only
 * a short suffix: a configuration id, an id plus a data segment, or a query string. Query strings
 * are built with StringBuilder, and optional values are skipped when null or absent. The class
 * holds no state of its own beyond what the superclass keeps from the ControllerInfo given at
 * construction.
 */
package com.appdynamics.restuiserviceclient.analytics;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.restuiserviceclient.DetailedResponse;
import com.appdynamics.ui.controllerWeb.dto.analytics.slm.audit.AnalyticsPaginatedAuditRecords;
import com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance.AnalyticsPaginatedPerformanceConfigurations;
import com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance.AnalyticsPerformanceConfiguration;
import com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance.CreateAnalyticsSlmPerfConfigResponse;
import com.appdynamics.ui.controllerWeb.dto.analytics.slm.record.AnalyticsSlmResult;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Optional;

/**
 * Client for the analytics/slm/performance-configs UI service.
 */
public class AnalyticsSlmPerfConfigsUiServiceClient extends AControllerRestServiceClient {

    /**
     * Path segments and query keys used by the data and audit methods. The two period-data
     * segments and the audit segment are appended after a configuration id, and the rest are
     * parameter names.
     */
    private static final String COMPLIANCE_PERIOD_DATA = "compliance-period-data";
    private static final String REPORTING_PERIOD_DATA = "reporting-period-data";
    private static final String NUM_COMPLIANCE_PERIODS = "num-compliance-periods";
    private static final String START_TIME = "start-time";
    private static final String END_TIME = "end-time";
    private static final String AUDIT_RECORDS = "audit-records";

    public AnalyticsSlmPerfConfigsUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    /**
     * Fixed service path for this client; no method below repeats it in its suffix.
     */
    @Override
    public String getServiceUrl() {
        return "analytics/slm/performance-configs";
    }

//                                                                                           GET METHODS


    public AnalyticsPerformanceConfiguration getSlmPerfConfig(String perfConfigId) {
        // The configuration id alone is the suffix. The anonymous TypeReference subclass keeps the
        // full generic type at runtime so Jackson can deserialize into it, and every GET here uses
        // the same pattern.
        return readGetUrl(perfConfigId, true, new TypeReference<AnalyticsPerformanceConfiguration>() {});
    }

    public AnalyticsPaginatedPerformanceConfigurations getSlmPerfConfigs(Boolean active,
                                                                         String configurationName,
                                                                         Long offset,
                                                                         Integer limit) {

        // active and configurationName are always written, and a null is written as the text
        // "null". configurationName is URL-encoded. offset and limit are added only when
        // non-null. Example: active=true, name "x", limit 10 gives
        // "?active=true&configuration-name=x&limit=10".
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append("?active=" + String.valueOf(active));
        pathBuilder.append("&configuration-name=" + encodeQueryValue(String.valueOf(configurationName)));
        Optional.ofNullable(offset).ifPresent(offsetValue -> pathBuilder.append("&offset=" + String.valueOf(offsetValue)));
        Optional.ofNullable(limit).ifPresent(limitValue -> pathBuilder.append("&limit=" + String.valueOf(limitValue)));

        return readGetUrl(pathBuilder.toString(), true, new TypeReference<AnalyticsPaginatedPerformanceConfigurations>() {});
    }

    /**
     * Builds "<id>/compliance-period-data?" and then adds each non-null parameter.
     * num-compliance-periods is the only one written without a leading ampersand: 3, token "t" and
     * dashboardId 5 give
     * "<id>/compliance-period-data?num-compliance-periods=3&token=t&dashboardId=5". The token is
     * appended as given, without the encoding that is applied to configuration-name.
     */
    public List<AnalyticsSlmResult> getCompliancePeriodData(String perfConfigId,
                                                            Integer numCompliancePeriods,
                                                            String token,
                                                            Long dashboardId,
                                                            Boolean isWarRoom) {

        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(perfConfigId).append("/").append(COMPLIANCE_PERIOD_DATA);

        pathBuilder.append("?");

        Optional.ofNullable(numCompliancePeriods).ifPresent(num -> pathBuilder.append(NUM_COMPLIANCE_PERIODS).append("=").append(String.valueOf(num)));
        Optional.ofNullable(token).ifPresent(t -> pathBuilder.append("&token=").append(token));
        Optional.ofNullable(dashboardId).ifPresent(dash -> pathBuilder.append("&dashboardId=").append(String.valueOf(dash)));
        Optional.ofNullable(isWarRoom).ifPresent(warRoom -> pathBuilder.append("&isWarRoom=").append(String.valueOf(warRoom)));

        return readGetUrl(pathBuilder.toString(), true, new TypeReference<List<AnalyticsSlmResult>>() {});
    }

    /**
     * Start and end times are always written, so a null bound becomes the text "null". The token,
     * dashboard id and war-room flag follow only when non-null. Example: id "p1", start 1000, end
     * 2000 and nothing else give "p1/reporting-period-data?start-time=1000&end-time=2000".
     */
    public List<AnalyticsSlmResult> getReportingPeriodData(String perfConfigId,
                                                           Long reportingPeriodStartTime,
                                                           Long reportingPeriodEndTime,
                                                           String token,
                                                           Long dashboardId,
                                                           Boolean isWarRoom) {
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(perfConfigId).append("/").append(REPORTING_PERIOD_DATA);

        pathBuilder.append("?");
        pathBuilder.append(START_TIME).append("=").append(String.valueOf(reportingPeriodStartTime));
        pathBuilder.append("&");
        pathBuilder.append(END_TIME).append("=").append(String.valueOf(reportingPeriodEndTime));
        Optional.ofNullable(token).ifPresent(t -> pathBuilder.append("&token=").append(token));
        Optional.ofNullable(dashboardId).ifPresent(dash -> pathBuilder.append("&dashboardId=").append(String.valueOf(dash)));
        Optional.ofNullable(isWarRoom).ifPresent(warRoom -> pathBuilder.append("&isWarRoom=").append(String.valueOf(warRoom)));

        return readGetUrl(pathBuilder.toString(), true, new TypeReference<List<AnalyticsSlmResult>>() {});
    }

    /**
     * Takes Optional arguments instead of nullable ones, so offset and limit must be non-null
     * Optional instances or ifPresent throws NullPointerException. Offset 0 and limit 25 give
     * "<id>/audit-records?offset=0&limit=25". With both empty, the suffix ends in a bare "?".
     */
    public AnalyticsPaginatedAuditRecords getSlmAuditRecords(String perfConfigId,
                                                             Optional<Long> offset,
                                                             Optional<Integer> limit ) {

        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(perfConfigId);
        pathBuilder.append("/" + AUDIT_RECORDS);


        pathBuilder.append("?");
        offset.ifPresent(offsetValue -> pathBuilder.append("offset=" + String.valueOf(offsetValue)));
        limit.ifPresent(limitValue -> pathBuilder.append("&limit=" + String.valueOf(limitValue)));

        return readGetUrl(pathBuilder.toString(), true, new TypeReference<AnalyticsPaginatedAuditRecords>() {});
    }


//                                                                                           POST METHODS
    public CreateAnalyticsSlmPerfConfigResponse createSlmPerfConfig(AnalyticsPerformanceConfiguration analyticsPerfConfig) {
        // An empty suffix posts the new configuration to the service path itself, and the reply is
        // deserialized into CreateAnalyticsSlmPerfConfigResponse.
        return readPostUrl("", analyticsPerfConfig, new TypeReference<CreateAnalyticsSlmPerfConfigResponse>() {});
    }

//                                                                                           PUT METHODS


    public void updateSlmPerfConfig(String perfConfigId, AnalyticsPerformanceConfiguration analyticsPerfConfig) {
        // PUT to the configuration id with null as the response target; nothing is returned to the
        // caller.
        readPutUrl(perfConfigId, analyticsPerfConfig, null);
    }

//                                                                                          GENERIC METHODS

    public DetailedResponse getErrorResponse(String serviceSuffix, AnalyticsPerformanceConfiguration analyticsPerfConfig) {
        // Uses the readPostUrl overload that takes a DetailedResponse instance instead of a
        // TypeReference, so callers can post a configuration to any suffix and inspect the
        // DetailedResponse they get back.
        return readPostUrl(serviceSuffix, analyticsPerfConfig, new DetailedResponse(0, null, null));
    }

    /**
     * Form-encodes a query value as UTF-8 with URLEncoder, so spaces become "+" and reserved
     * characters become percent escapes: "a b&c" turns into "a+b%26c".
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this checked exception is only rethrown
            // unchecked to keep the method signature free of it.
            throw new IllegalStateException(e);
        }
    }
}
