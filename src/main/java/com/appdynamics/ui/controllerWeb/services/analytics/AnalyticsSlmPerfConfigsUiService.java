package com.appdynamics.ui.controllerWeb.services.analytics;

import com.appdynamics.analytics.shared.rest.dto.slm.ReportingPeriod;
import com.appdynamics.analytics.shared.rest.dto.slm.audit.PaginatedAuditRecords;
import com.appdynamics.analytics.shared.rest.dto.slm.job.PaginatedSlmJobHistory;
import com.appdynamics.analytics.shared.rest.dto.slm.job.SlmJobHistory;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.PaginatedPerformanceConfigurations;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.PerformanceConfiguration;
import com.appdynamics.analytics.shared.rest.dto.slm.record.SlmPerformanceRecord;
import com.appdynamics.analytics.shared.rest.dto.slm.record.SlmRecordType;
import com.appdynamics.analytics.shared.rest.dto.slm.record.SlmRecordsQueryResponse;
import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.analytics.slm.audit.AnalyticsAuditRecord;
import com.appdynamics.ui.controllerWeb.dto.analytics.slm.audit.AnalyticsPaginatedAuditRecords;
import com.appdynamics.ui.controllerWeb.dto.analytics.slm.audit.AnalyticsPaginatedAuditRecordsMapper;
import com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance.AnalyticsPaginatedPerformanceConfigurations;
import com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance.AnalyticsPaginatedPerformanceConfigurationsMapper;
import com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance.AnalyticsPerformanceConfiguration;
import com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance.AnalyticsPerformanceConfigurationMapper;
import com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance.AnalyticsPerformanceConfigurationMetadata;
import com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance.CreateAnalyticsSlmPerfConfigResponse;
import com.appdynamics.ui.controllerWeb.dto.analytics.slm.record.AnalyticsComplianceLevel;
import com.appdynamics.ui.controllerWeb.dto.analytics.slm.record.AnalyticsReportingPeriod;
import com.appdynamics.ui.controllerWeb.dto.analytics.slm.record.AnalyticsSlmJobHistory;
import com.appdynamics.ui.controllerWeb.dto.analytics.slm.record.AnalyticsSlmJobHistoryMapper;
import com.appdynamics.ui.controllerWeb.dto.analytics.slm.record.AnalyticsSlmJobHistoryStatus;
import com.appdynamics.ui.controllerWeb.dto.analytics.slm.record.AnalyticsSlmPerformanceRecord;
import com.appdynamics.ui.controllerWeb.dto.analytics.slm.record.AnalyticsSlmPerformanceRecordMapper;
import com.appdynamics.ui.controllerWeb.dto.analytics.slm.record.AnalyticsSlmResult;
import com.google.api.client.repackaged.com.google.common.base.Preconditions;
import com.google.common.base.MoreObjects;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.analytics.slm.SlmPerformanceConfigManager;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.annotation.Nullable;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.elasticsearch.common.Strings;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * REST endpoints for SLM performance configurations and their compliance and reporting period
 * results. Every manager call is keyed by the analytics event service key, and exceptions are
 * routed through handleError inside each endpoint.
 */
@Path("analytics/slm/performance-configs")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@UiCodeGen
public class AnalyticsSlmPerfConfigsUiService extends AAnalyticsUiService {

    private static final String COMPLIANCE_PERIOD_DATA = "compliance-period-data";
    private static final String REPORTING_PERIOD_DATA = "reporting-period-data";
    private static final String NUM_COMPLIANCE_PERIODS = "num-compliance-periods";
    private static final String START_TIME = "start-time";
    private static final String END_TIME = "end-time";
    /**
     * The config id is inserted verbatim between double quotes, then ANDed with one of the
     * reporting period clauses below.
     */
    private static final String GET_SLM_DATA_QUERY_FORMAT = "slmConfigId = \"%s\" and %s";
    /**
     * These clauses embed the enum's toString(), so they only match records stored under that
     * exact name.
     */
    private static final String WEEKLY_WHERE_CLAUSE = "reportingPeriod = \"" + ReportingPeriod.WEEKLY + "\"";
    private static final String MONTHLY_WHERE_CLAUSE = "reportingPeriod = \"" + ReportingPeriod.MONTHLY + "\"";
    private static final String DAILY_WHERE_CLAUSE = "reportingPeriod = \"" + ReportingPeriod.DAILY + "\"";

    /**
     * Get a specific performance configuration
     *
     * @param perfConfigId The platform id of the perf config to fetch
     * @return The specific slm perf config queried for
     */
    @GET
    @Path("{perfConfigId}")
    public AnalyticsPerformanceConfiguration getSlmPerfConfig(@PathParam("perfConfigId") String perfConfigId)
            throws ServerException {
        // Any exception, including the WebApplicationException from the id check, goes to
        // handleError. The return after it is only reached if handleError does not throw.
        try {
            checkPerfConfigIdPathParamIsDefined(perfConfigId);
            PerformanceConfiguration perfConfig = getSlmPerfConfigManager().getPerformanceConfiguration(
                    getAnalyticsServiceControllerKey(),
                    perfConfigId
            );

            // An unknown id yields a null body rather than an error.
            if (perfConfig == null) {
                return null;
            }

            AnalyticsPerformanceConfiguration analyticsPerfConfig = AnalyticsPerformanceConfigurationMapper.PERFORMANCE_CONFIGURATION_MAPPER.serverToUiDto(perfConfig);

            // Creator and modifier ids are resolved to display names after mapping. An id that is
            // not in the metadata cache becomes an empty string.
            populateUserName(analyticsPerfConfig.getMetadata());
            return analyticsPerfConfig;
        } catch (Exception e) {
            handleError(e);
            return null;
        }
    }

    /**
     * Get a filtered paginated list of slm perf configs.
     * <p>
     * The result will include a list of perf configurations (with filters applied if configured),
     * The total number of results without pagination applied, the specified offset of data,
     * and the specified limit for the data
     *
     * @param active the [optional] boolean value that indicates that we should filter only active records
     * @param configurationName the [optional] configuration name to filter by
     * @param offset the offset of data to use for search
     * @param limit how many records to return
     * @return A paginated data structure that contains the result of performance configurations
     */
    @GET
    @Path("/")
    public AnalyticsPaginatedPerformanceConfigurations getSlmPerfConfigs(
            @QueryParam("active") Boolean active,
            @QueryParam("configuration-name") String configurationName,
            @DefaultValue("1") @QueryParam("offset") Long offset,
            @DefaultValue("10") @QueryParam("limit") Integer limit)
            throws ServerException {

        // Offset defaults to 1 and limit to 10. Both, along with the optional filters, are passed
        // through unchanged, and results are scoped to the caller's account.
        try {
            PaginatedPerformanceConfigurations perfConfigs = getSlmPerfConfigManager().getPaginatedPerformanceConfigurations(
                    getAnalyticsServiceControllerKey(),
                    getGlobalAccountName(),
                    active,
                    configurationName,
                    offset,
                    limit
            );

            AnalyticsPaginatedPerformanceConfigurations paginatedPerformanceConfigurations = AnalyticsPaginatedPerformanceConfigurationsMapper.PAGINATED_PERFORMANCE_CONFIGURATIONS_MAPPER.serverToUiDto(perfConfigs);

            // User names are resolved per item, so each page costs one cache lookup per user
            // reference.
            for (AnalyticsPerformanceConfiguration configuration : paginatedPerformanceConfigurations.getItems()) {
                populateUserName(configuration.getMetadata());
            }

            return paginatedPerformanceConfigurations;


        } catch (Exception e) {
            handleError(e);
            return null;
        }
    }

    /**
     * Get the audit records of a specific perf configuration id
     *
     * Returns a paginated list of audit records that were made on a specific
     * performance configuration
     *
     * @param perfConfigId The perf configuration id
     * @param offset the offset of data to use for search
     * @param limit how many records to return
     * @return a paginated list of audit records that were made to this config
     */
    @GET
    @Path("{perfConfigId}/audit-records")
    public AnalyticsPaginatedAuditRecords getSlmAuditRecords(@PathParam("perfConfigId") String perfConfigId,
                                                             @DefaultValue("1") @QueryParam("offset") Long offset,
                                                             @DefaultValue("10") @QueryParam("limit") Integer limit)
            throws ServerException {

        try {
            checkPerfConfigIdPathParamIsDefined(perfConfigId);

            // Offset defaults to 1 and limit to 10, passed through as given.
            PaginatedAuditRecords slmAuditRecords = getSlmPerfConfigManager().getPaginatedAuditRecords(getAnalyticsServiceControllerKey(),
                    perfConfigId,
                    offset,
                    limit
            );

            AnalyticsPaginatedAuditRecords analyticsPaginatedAuditRecords = AnalyticsPaginatedAuditRecordsMapper.PAGINATED_AUDIT_RECORDS_MAPPER.serverToUiDto(slmAuditRecords);

            for (AnalyticsAuditRecord analyticsAuditRecord : analyticsPaginatedAuditRecords.getItems()) {
                populateUserName(analyticsAuditRecord);
            }

            return analyticsPaginatedAuditRecords;
        } catch (Exception e) {
            handleError(e);
            return null;
        }
    }

    /**
     * Updates an existing perf configuration given an id and a dto
     *
     * Takes a dto and updates the perf configuration with the given id
     *
     * @param perfConfigId The platform id of the perf config to modify
     * @param analyticsPerfConfig The dto with all the updated information about the config
     */
    @PUT
    @Path("{perfConfigId}")
    public void updateSlmPerfConfig(@PathParam("perfConfigId") String perfConfigId,
                                    AnalyticsPerformanceConfiguration analyticsPerfConfig)
            throws ServerException {

        try {
            // The config to update is chosen by the path id, and the change is attributed to the
            // current user id.
            checkPerfConfigIdPathParamIsDefined(perfConfigId);
            checkPerfConfigIsNotNull(analyticsPerfConfig);

            // The account name in the body is always replaced with the caller's account.
            PerformanceConfiguration perfConfig = convertToPerformanceConfiguration(analyticsPerfConfig);

            getSlmPerfConfigManager().updatePerformanceConfig(
                    getAnalyticsServiceControllerKey(),
                    getCurrentUserId(),
                    perfConfigId,
                    perfConfig
            );
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Creates a new performance configuration.
     *
     * Takes a dto and returns a CreateAnalyticsSlmPerfConfigResponse with the
     * newly generated id. If the dto is null, a bad request error is raised
     *
     * @param analyticsPerfConfig The performance config to create
     * @return a response with the newly created id on success
     */
    @POST
    @Path("/")
    public CreateAnalyticsSlmPerfConfigResponse createSlmPerfConfig(AnalyticsPerformanceConfiguration analyticsPerfConfig)
            throws ServerException {

        try {
            // A null body is rejected with 400 before conversion, and the new id comes from the
            // manager.
            checkPerfConfigIsNotNull(analyticsPerfConfig);
            PerformanceConfiguration perfConfig = convertToPerformanceConfiguration(analyticsPerfConfig);

            String id = getSlmPerfConfigManager().createPerformanceConfig(
                    getAnalyticsServiceControllerKey(),
                    getCurrentUserId(),
                    perfConfig
            );

            CreateAnalyticsSlmPerfConfigResponse response = new CreateAnalyticsSlmPerfConfigResponse();
            response.setPerfConfigId(id);

            return response;

        } catch (Exception e) {
            handleError(e);
            return null;
        }
    }

    /**
     * Get the SLM results data grouped by compliance period within the last x compliance periods.
     *
     * @param perfConfigId          the ID of the requested performance configuration
     * @param numCompliancePeriods  the number of x compliance periods from the current date.
     * @param token the one-time access token
     * @param dashboardId the ID of the custom dashboard
     * @param isWarRoom true if user is viewing dashboard in War Room, false otherwise
     * @return the SLM results data.
     * @throws ServerException if an error occurs
     */
    @GET
    @Path("{perfConfigId}/" + COMPLIANCE_PERIOD_DATA)
    public List<AnalyticsSlmResult> getCompliancePeriodData(@PathParam("perfConfigId") String perfConfigId,
                                                            @DefaultValue("5") @QueryParam(NUM_COMPLIANCE_PERIODS) int numCompliancePeriods,
                                                            @QueryParam("token") @DefaultValue("") String token,
                                                            @QueryParam("dashboardId") @DefaultValue("0") long dashboardId,
                                                            @QueryParam("isWarRoom") @DefaultValue("false") boolean isWarRoom)
            throws ServerException {
        // Tracks whether the context was upgraded, so the finally block resets only what this call
        // changed.
        boolean upgradeUserContextCalled = false;

        try {
            // Upgrade the user context if the token field is present
            if ((token != null && token.length() > 0) || dashboardId > 0) {
                // Either a non-empty token or a positive dashboard id is enough to upgrade. The
                // token may still be empty when only a dashboard id is given.
                getUIServiceLocator().getCustomDashboardService().upgradeUserContext(token, dashboardId, isWarRoom);
                upgradeUserContextCalled = true;
            }

            // Get the performance configuration.
            PerformanceConfiguration performanceConfiguration = getSlmPerfConfigManager().getPerformanceConfiguration(
                    getAnalyticsServiceControllerKey(),
                    perfConfigId
            );
            // A missing config throws NullPointerException here, which the catch passes to
            // handleError.
            Preconditions.checkNotNull(performanceConfiguration);

            // Extract the SLM config's start date.
            DateTime startDate = performanceConfiguration.getStartDate().toDateTimeAtStartOfDay(DateTimeZone.UTC);
            String timeZone = performanceConfiguration.getTimeZone();
            // The start date becomes midnight UTC, then keeps those fields but moves into the
            // config zone, giving local midnight. For example, a start of Mar 1 in
            // America/New_York becomes 05:00 UTC. A null zone falls back to UTC.
            startDate = shiftedDateTime(startDate, extractDateTimeZone(timeZone));
            long configStart = startDate.toInstant().getMillis();

            // The instant is local midnight, but later period arithmetic runs on UTC fields.
            // Boundaries therefore stay a fixed UTC offset from this instant and do not follow
            // daylight-saving changes in the config zone.
            ZonedDateTime configStartDateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(configStart), ZoneOffset.UTC);

            switch (performanceConfiguration.getCompliancePeriod()) {
                case WEEKLY:
                    return getCompliancePeriodData(
                            performanceConfiguration,
                            configStartDateTime,
                            numCompliancePeriods,
                            String.format(GET_SLM_DATA_QUERY_FORMAT, performanceConfiguration.getId(), WEEKLY_WHERE_CLAUSE),
                            ChronoUnit.WEEKS
                    );
                case MONTHLY:
                    return getCompliancePeriodData(
                            performanceConfiguration,
                            configStartDateTime,
                            numCompliancePeriods,
                            String.format(GET_SLM_DATA_QUERY_FORMAT, performanceConfiguration.getId(), MONTHLY_WHERE_CLAUSE),
                            ChronoUnit.MONTHS
                    );
                // Only weekly and monthly compliance periods are served. Any other value, such as
                // DAILY, ends in IllegalArgumentException.
                default:
                    throw new IllegalArgumentException(
                            "Unsupported compliance period type: [" + performanceConfiguration.getCompliancePeriod() + "]."
                    );
            }
        } catch (Exception e) {
            handleError(e);
            return null;
        } finally {
            // Runs after the result or error is produced, so an upgraded context never outlives
            // the request.
            if (upgradeUserContextCalled) {
                getUIServiceLocator().getCustomDashboardService().resetUpgradedUserContext();
            }
        }
    }

    /**
     * Covers exactly numCompliancePeriods periods that end at the end of the current period. For
     * weekly periods, a config that started 10 days ago gives 2 periods to the end. With the
     * default of 5, the start index is -3, so the window begins three periods before the config
     * start.
     */
    private List<AnalyticsSlmResult> getCompliancePeriodData(PerformanceConfiguration perfConfig,
                                                             ZonedDateTime configStart,
                                                             int numCompliancePeriods,
                                                             String whereClause,
                                                             ChronoUnit periodLength) throws ServerException {
        // Only get the latest compliance periods.
        int compliancePeriodsFromConfigStart = getNumPeriodsToEndOfCurrentCompliancePeriod(configStart, periodLength) - numCompliancePeriods;

        // Get the SLM performance configuration's compliance period data.
        List<AnalyticsSlmResult> analyticsSlmResults = queryAndExtractResults(
                perfConfig,
                configStart,
                compliancePeriodsFromConfigStart,
                compliancePeriodsFromConfigStart + numCompliancePeriods,
                whereClause,
                periodLength
        );

        // For each compliance period without a record, return a temporary record populated with the aggregation of its corresponding reporting period data.
        List<AnalyticsSlmResult> list = new ArrayList<>();
        // Slots with no stored compliance record are replaced by one summed from daily data. Slots
        // that have a record are returned as is.
        for (AnalyticsSlmResult result : analyticsSlmResults) {
            AnalyticsSlmResult analyticsSlmResult = resolveNullRecords(result, perfConfig);
            list.add(analyticsSlmResult);
        }

        return list;
    }

    private AnalyticsSlmResult resolveNullRecords(AnalyticsSlmResult analyticsSlmResult, PerformanceConfiguration perfConfig) throws ServerException {
        // A null results field marks a slot where no stored record matched its exact start and end
        // millis.
        if (analyticsSlmResult.getResults() == null) {
            ZonedDateTime startTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(analyticsSlmResult.getStartTime()), ZoneOffset.UTC);
            ZonedDateTime endTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(analyticsSlmResult.getEndTime()), ZoneOffset.UTC);
            return createInMemoryCompliancePeriodRecord(perfConfig, startTime, endTime);
        }

        return analyticsSlmResult;
    }

    private AnalyticsSlmResult createInMemoryCompliancePeriodRecord(PerformanceConfiguration perfConfig,
                                                                    ZonedDateTime compliancePeriodStartTime,
                                                                    ZonedDateTime compliancePeriodEndTime) throws ServerException {
        // Sums every daily record inside the compliance period. Days without a record contribute 0
        // compliant and 0 total.
        List<AnalyticsSlmResult> reportingPeriodData = getReportingPeriodData(perfConfig, compliancePeriodStartTime, compliancePeriodEndTime);

        if (perfConfig == null) {
            throw new WebApplicationException(
                    Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity("The SLM Performance Configuration was null").build()
            );
        }

        long compliantTransactions = reportingPeriodData.stream().mapToLong(AnalyticsSlmPerfConfigsUiService::getCompliantTransactions).sum();
        long totalTransactions = reportingPeriodData.stream().mapToLong(AnalyticsSlmPerfConfigsUiService::getTotalTransactions).sum();

        return createTemporaryCompliancePeriodDocument(
                perfConfig,
                compliantTransactions,
                totalTransactions,
                compliancePeriodStartTime.toInstant().toEpochMilli(),
                compliancePeriodEndTime.toInstant().toEpochMilli()
        );
    }

    /**
     * @param compliantTransactions the number of transactions that are compliant and are under the SLM SLA
     * @param totalTransactions the total number of transactions
     * @param startTime the start time of the compliance period
     * @param endTime the end time of the compliance period
     * @return a AnalyticsSlmResult with the proper calculated values that is used to display in the timeline view of a compliance period
     */
    private AnalyticsSlmResult createTemporaryCompliancePeriodDocument(PerformanceConfiguration performanceConfiguration,
                                                                       long compliantTransactions,
                                                                       long totalTransactions,
                                                                       long startTime,
                                                                       long endTime) {
        // Requires AnalyticsReportingPeriod to have a constant named like the compliance period,
        // otherwise valueOf throws IllegalArgumentException.
        AnalyticsReportingPeriod reportingPeriod = AnalyticsReportingPeriod.valueOf(performanceConfiguration.getCompliancePeriod().toString());
        // For example, 950 compliant out of 1000 gives 95.0.
        double compliantTransactionsPercent = computeCompliantTransactionsPercent(totalTransactions, compliantTransactions);
        AnalyticsComplianceLevel complianceLevel = computeComplianceLevel(performanceConfiguration, compliantTransactionsPercent);

        AnalyticsSlmPerformanceRecord analyticsSlmPerformanceRecord = new AnalyticsSlmPerformanceRecord(
                performanceConfiguration.getId(),
                performanceConfiguration.getVersion(),
                totalTransactions,
                compliantTransactions,
                compliantTransactionsPercent,
                complianceLevel,
                reportingPeriod
        );

        // Create a fake job history for a in memory record of the SLM performance record.
        AnalyticsSlmJobHistory analyticsSlmJobHistory = new AnalyticsSlmJobHistory("", AnalyticsSlmJobHistoryStatus.IN_MEMORY_RECORD);

        return new AnalyticsSlmResult(startTime, endTime, analyticsSlmPerformanceRecord, analyticsSlmJobHistory);
    }

    private AnalyticsComplianceLevel computeComplianceLevel(PerformanceConfiguration performanceConfiguration, double compliantTransactionPercent) {
        double normalThresholdPercent = performanceConfiguration.getNormalThresholdPercent().doubleValue();
        double warningThresholdPercent = performanceConfiguration.getWarningThresholdPercent().doubleValue();
        // Comparisons are strict, so a value equal to a threshold falls to the next level down.
        // With normal 95 and warning 90, 95.0 is WARNING and 90.0 is CRITICAL.
        if (compliantTransactionPercent > normalThresholdPercent) {
            return AnalyticsComplianceLevel.NORMAL;
        } else if (compliantTransactionPercent > warningThresholdPercent) {
            return AnalyticsComplianceLevel.WARNING;
        } else {
            return AnalyticsComplianceLevel.CRITICAL;
        }
    }

    private double computeCompliantTransactionsPercent(long totalTransactions, long compliantTransactions) {
        // No traffic counts as fully compliant (100%), which also avoids dividing by zero.
        if (totalTransactions == 0) {
            return 100.0;
        } else {
            // Multiplying by 100.0 first keeps the division in floating point. Integer division
            // would truncate 950/1000 to 0.
            return 100.0 * compliantTransactions / totalTransactions;
        }
    }

    /**
     * Null results add nothing to the sums. getTotalTransactions below does the same.
     */
    private static long getCompliantTransactions(AnalyticsSlmResult slmRecord) {
        AnalyticsSlmPerformanceRecord results = slmRecord.getResults();
        if (results == null) {
            return 0;
        }
        return results.getCompliantTransactions();
    }

    private static Long getTotalTransactions(AnalyticsSlmResult slmRecord) {
        AnalyticsSlmPerformanceRecord results = slmRecord.getResults();
        if (results == null) {
            return 0L;
        }
        return results.getTotalTransactions();
    }

    /**
     * @param configStart the start time of the SLM performance configuration.
     * @param periodLength the time unit of each period to be computed.
     * @return the number of x compliance periods from the configStart date to the end of the current compliance period.
     */
    private int getNumPeriodsToEndOfCurrentCompliancePeriod(ZonedDateTime configStart, ChronoUnit periodLength) {
        int numPeriods = 0;
        // "Now" is read through Joda and re-expressed as a UTC ZonedDateTime to match configStart.
        ZonedDateTime now = ZonedDateTime.ofInstant(Instant.ofEpochMilli(DateTime.now().toInstant().getMillis()), ZoneOffset.UTC);
        // Each candidate is computed from configStart rather than by chaining, so monthly steps do
        // not drift. Jan 31 plus 1 month is Feb 28 or 29, but plus 2 months is Mar 31.
        while (configStart.plus(numPeriods, periodLength).isBefore(now)) { numPeriods++; }
        return numPeriods;
    }

    /**
     * @param perfConfigId                 the ID of the requested performance configuration
     * @param reportingPeriodStartTime     the start time of the requested reporting period data.
     * @param reportingPeriodEndTime       the end time of the requested reporting period data.
     * @param token the one-time access token
     * @param dashboardId the ID of the custom dashboard
     * @param isWarRoom true if user is viewing dashboard in War Room, false otherwise
     * @return the reporting period's SLM data.
     * @throws ServerException if an error occurs
     */
    @GET
    @Path("{perfConfigId}/" + REPORTING_PERIOD_DATA)
    public List<AnalyticsSlmResult> getReportingPeriodData(@PathParam("perfConfigId") String perfConfigId,
                                                           @QueryParam(START_TIME) Long reportingPeriodStartTime,
                                                           @QueryParam(END_TIME) Long reportingPeriodEndTime,
                                                           @QueryParam("token") @DefaultValue("") String token,
                                                           @QueryParam("dashboardId") @DefaultValue("0") long dashboardId,
                                                           @QueryParam("isWarRoom") @DefaultValue("false") boolean isWarRoom)
            throws ServerException {
        boolean upgradeUserContextCalled = false;

        try {
            // Upgrade the user context if the token field is present
            if ((token != null && token.length() > 0) || dashboardId > 0) {
                getUIServiceLocator().getCustomDashboardService().upgradeUserContext(token, dashboardId, isWarRoom);
                upgradeUserContextCalled = true;
            }

            // A missing start or end time is a 400, raised before the config is loaded.
            validateLong(reportingPeriodStartTime, "reporting period start time cannot be null");
            validateLong(reportingPeriodEndTime, "reporting period end time cannot be null");

            PerformanceConfiguration perfConfig = getSlmPerfConfigManager().getPerformanceConfiguration(
                    getAnalyticsServiceControllerKey(),
                    perfConfigId
            );

            ZonedDateTime queryStartTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(reportingPeriodStartTime), ZoneOffset.UTC);
            ZonedDateTime queryEndTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(reportingPeriodEndTime), ZoneOffset.UTC);

            // Both times are treated as UTC epoch millis. Each daily slot is anchored at the start
            // time, not at midnight.
            return getReportingPeriodData(perfConfig, queryStartTime, queryEndTime);
        } catch (Exception e) {
            handleError(e);
            return null;
        } finally {
            if (upgradeUserContextCalled) {
                getUIServiceLocator().getCustomDashboardService().resetUpgradedUserContext();
            }
        }
    }

    private List<AnalyticsSlmResult> getReportingPeriodData(PerformanceConfiguration perfConfig,
                                                            ZonedDateTime queryStartTime,
                                                            ZonedDateTime queryEndTime) throws ServerException {
        // Whole days only, truncated toward zero: 36 hours gives 1 slot. An end at or before the
        // start gives an empty list.
        int daysBetween = (int) ChronoUnit.DAYS.between(queryStartTime, queryEndTime);
        String whereClause = String.format(GET_SLM_DATA_QUERY_FORMAT, perfConfig.getId(), DAILY_WHERE_CLAUSE);

        // Get the SLM performance configuration's reporting period data.
        return queryAndExtractResults(
                perfConfig,
                queryStartTime,
                0,
                daysBetween,
                whereClause,
                ChronoUnit.DAYS
        );
    }

    private List<AnalyticsSlmResult> queryAndExtractResults(PerformanceConfiguration perfConfig,
                                                            ZonedDateTime startAnchor,
                                                            int startPeriodsFromAnchor,
                                                            int endPeriodsFromAnchor,
                                                            String whereClause,
                                                            ChronoUnit periodLength) throws ServerException {
        // Both bounds are offsets from the same anchor, which may be negative. For example,
        // offsets -3 and 2 give a five-period window.
        ZonedDateTime queryStartTime = startAnchor.plus(startPeriodsFromAnchor, periodLength);
        ZonedDateTime queryEndTime = startAnchor.plus(endPeriodsFromAnchor, periodLength);

        // Convert the java time format to joda time format so the SLM query endpoint can take these parameters.
        SlmRecordsQueryResponse slmRecordsQueryResponse = getSlmPerfConfigManager().querySlmRecords(
                getAnalyticsServiceControllerKey(),
                toJodaTime(queryStartTime),
                toJodaTime(queryEndTime),
                getGlobalAccountName(),
                whereClause,
                perfConfig
        );

        // Get all of the job history timestamps.
        String timeZone = perfConfig.getTimeZone();
        // Job histories use the same instants, expressed in the config zone. Only the first 10000
        // compliance period histories, starting at offset 1, are considered for matching.
        PaginatedSlmJobHistory slmJobHistories = getSlmPerfConfigManager().getSlmJobHistories(
                getAnalyticsServiceControllerKey(),
                perfConfig.getId(),
                SlmRecordType.COMPLIANCE_PERIOD,
                toJodaTime(queryStartTime, timeZone),
                toJodaTime(queryEndTime, timeZone),
                1L,
                10000
        );

        // Create a list of analytics slm results from the returned slm records.
        List<AnalyticsSlmResult> results = new ArrayList<>();
        int numIntervals = startPeriodsFromAnchor;
        // One slot per period from the start offset up to, but excluding, the query end. Slots
        // come back in time order, and a slot is produced even when no record or history matches
        // it.
        while (startAnchor.plus(numIntervals, periodLength).isBefore(queryEndTime)) {
            // Calculate the start and end times of the record.
            long recordStartTime = startAnchor.plus(numIntervals, periodLength).toInstant().toEpochMilli();
            long recordEndTime = startAnchor.plus(numIntervals + 1, periodLength).toInstant().toEpochMilli();

            // Associate the SlmPerformanceRecord with the SlmJobHistory for the given record start and end time.
            results.add(extractResult(slmRecordsQueryResponse, slmJobHistories, recordStartTime, recordEndTime));

            numIntervals ++;
        }


        return results;
    }

    /**
     * Keeps the instant and sets the zone to UTC.
     */
    private DateTime toJodaTime(ZonedDateTime javaDateTime) {
        return toJodaTime(javaDateTime, DateTimeZone.UTC.getID());
    }

    /**
     * Only the zone attached to the instant changes, never the instant. A null zone means UTC.
     */
    private DateTime toJodaTime(ZonedDateTime javaDateTime, String timeZone) {
        return new DateTime(javaDateTime.toInstant().toEpochMilli(), extractDateTimeZone(timeZone));
    }

    private AnalyticsSlmResult extractResult(SlmRecordsQueryResponse records, PaginatedSlmJobHistory histories, long recordStartTime, long recordEndTime) {
        SlmPerformanceRecord slmRecord = extractSlmRecord(records, recordStartTime, recordEndTime);
        SlmJobHistory jobHistory = extractSlmJobHistory(histories, recordStartTime, recordEndTime);

        return new AnalyticsSlmResult(
                recordStartTime,
                recordEndTime,
                AnalyticsSlmPerformanceRecordMapper.ANALYTICS_SLM_RESULTS_MAPPER.serverToUiDto(slmRecord),
                AnalyticsSlmJobHistoryMapper.ANALYTICS_SLM_JOB_HISTORY_MAPPER.serverToUiDto(jobHistory)
        );
    }

    @Nullable
    private SlmPerformanceRecord extractSlmRecord(SlmRecordsQueryResponse queryResponse, long recordStartTime, long recordEndTime) {
        // If several records share a slot's bounds, only the first one in response order is used.
        return queryResponse.getRecords().stream()
                .filter(record -> record.getStartTime() == recordStartTime && record.getEndTime() == recordEndTime)
                .findFirst()
                .orElse(null);
    }

    @Nullable
    private SlmJobHistory extractSlmJobHistory(PaginatedSlmJobHistory queryResponse, long recordStartTime, long recordEndTime) {
        return queryResponse.getItems().stream()
                .filter(history -> history.getReportStartTime() == recordStartTime && history.getReportEndTime() == recordEndTime)
                .findFirst()
                .orElse(null);
    }

    private PerformanceConfiguration convertToPerformanceConfiguration(AnalyticsPerformanceConfiguration analyticsPerfConfig) {
        PerformanceConfiguration.PerformanceConfigurationBuilder builder = AnalyticsPerformanceConfigurationMapper.PERFORMANCE_CONFIGURATION_MAPPER.uiToServerDto(analyticsPerfConfig);
        builder.accountName(getGlobalAccountName());
        return builder.build();
    }

    private String getAnalyticsServiceControllerKey() {
        return getUIServiceLocator().getConfigurationManager().getAnalyticsEventServiceKey();
    }

    private SlmPerformanceConfigManager getSlmPerfConfigManager() {
        return getUIServiceLocator().getSlmPerformanceConfigManager();
    }

    /**
     * Converts the checked ServerException into a 500 WebApplicationException, so callers need not
     * declare it. getGlobalAccountName below does the same.
     */
    private long getCurrentUserId() {
        try {
            return getCurrentUser().getId();
        } catch (ServerException e) {
            throw new WebApplicationException(
                    e,
                    Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build()
            );
        }
    }

    private String getGlobalAccountName() {
        try {
            return getAccountName();
        } catch (ServerException e) {
            throw new WebApplicationException(
                    e,
                    Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build()
            );
        }
    }

    private static void checkPerfConfigIdPathParamIsDefined(String perfConfigId) {
        if (StringUtils.isBlank(perfConfigId)) {
            throw new WebApplicationException(
                    Response.status(Response.Status.BAD_REQUEST).entity("The SLM Performance Configuration Id path parameter was blank").build()
            );
        }
    }

    private static void checkPerfConfigIsNotNull(AnalyticsPerformanceConfiguration analyticsPerfConfig) {
        if (analyticsPerfConfig == null) {
            throw new WebApplicationException(
                    Response.status(Response.Status.BAD_REQUEST).entity("The SLM Performance Configuration was null").build()
            );
        }
    }

    private static void validateLong(Long value, String message) {
        if (value == null) {
            throw new WebApplicationException(
                    Response.status(Response.Status.BAD_REQUEST).entity(message).build()
            );
        }
    }

    private void populateUserName(AnalyticsPerformanceConfigurationMetadata metadata) {
        metadata.setLastModifiedByResolvedName(resolveUserNameFromId(metadata.getLastModifiedBy()));
        metadata.setCreatedByResolvedName(resolveUserNameFromId(metadata.getCreatedBy()));
    }


    private void populateUserName(AnalyticsAuditRecord analyticsAuditRecord) {
        analyticsAuditRecord.setCreatedByResolvedName(resolveUserNameFromId(analyticsAuditRecord.getCreatedBy()));
    }

    /**
     * Users missing from the metadata cache resolve to an empty string rather than failing the
     * request.
     */
    private String resolveUserNameFromId(Long id) {
        UserProto.User user = getUIServiceLocator().getMetadataCache().getUserById(id);

        if (user != null) {
            return user.getName();
        } else {
            return "";
        }
    }

    private ZoneId extractZoneId(String timeZone) {
        ZoneId zoneId = ZoneId.of(DateTimeZone.UTC.getID());
        if (!Strings.isNullOrEmpty(timeZone)) {
            zoneId = TimeZone.getTimeZone(timeZone).toZoneId();
        }
        return zoneId;
    }

    private DateTime shiftedDateTime(DateTime dateTime, DateTimeZone dateTimeZone) {
        // Keeps the wall-clock fields and changes the instant. Midnight UTC becomes midnight in
        // the given zone.
        return dateTime.withZoneRetainFields(dateTimeZone);
    }

    private DateTimeZone extractDateTimeZone(String timeZone) {
        // Null means UTC. Joda rejects an unknown zone id with IllegalArgumentException.
        timeZone = MoreObjects.firstNonNull(timeZone, DateTimeZone.UTC.toString());
        return DateTimeZone.forID(timeZone);
    }

    private ZonedDateTime shiftedDateTime(ZonedDateTime zonedDateTime, ZoneId zoneId) {
        return zonedDateTime.withZoneSameLocal(zoneId);
    }
}
