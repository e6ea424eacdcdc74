/*
 * Serves the error views of an application by querying the diagnostic data, metric, event and UI
 * managers and shaping their results, with no state of its own. The metric views fetch three error
 * rates twice for the same entity and time range, once as a time series and once rolled up. They
 * then place the results by a fixed index order into chart or summary objects. The breakdown,
 * detail and stack trace calls read error diagnostic data and its events. Every call that takes a
 * tr string converts it through getTimeRangeFromUrlParam.
 */
package com.appdynamics.ui.apm.impl.errors;

import com.appdynamics.ui.api.apm.errors.ErrorADDStats;
import com.appdynamics.ui.api.apm.errors.ErrorChartData;
import com.appdynamics.ui.api.apm.errors.ErrorDetails;
import com.appdynamics.ui.api.apm.errors.ErrorSummary;
import com.appdynamics.ui.api.apm.errors.ErrorsUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.ErrorPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.EventDetails;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ADThrowable;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.List;

/**
 * The errors of an application and of its tiers, nodes and business transactions: the error
 * rates of the entity, the errors themselves with their stack traces, and the events and problems
 * they raised.
 */
public class ErrorsUiServiceImpl extends AUiService implements ErrorsUiService {

    /** The three error rates of an entity, in the order the summaries below read them. */
    private static final String EXCEPTIONS_PER_MINUTE = "Exceptions per Minute";
    private static final String HTTP_ERROR_CODES_PER_MINUTE = "HTTP Error Codes per Minute";
    private static final String ERROR_PAGE_REDIRECTS_PER_MINUTE = "Error Page Redirects per Minute";
    /**
     * Queried only for a single error entity; it is kept out of ERROR_RATES, and no entry there
     * ends with it.
     */
    private static final String ERRORS_PER_MINUTE = "Errors per Minute";
    /**
     * The position in this array is the index the callers read: 0 for exceptions, 1 for HTTP error
     * codes and 2 for error page redirects. getErrorRates matches the returned metrics to these
     * names by suffix.
     */
    private static final String[] ERROR_RATES = {EXCEPTIONS_PER_MINUTE, HTTP_ERROR_CODES_PER_MINUTE, ERROR_PAGE_REDIRECTS_PER_MINUTE};
    /**
     * Passed as the maximum number of rows for the event query in getHttpErrorData.
     */
    private static final int MAX_HTTP_ERROR_EVENTS = 600;

    @Override
    public ApplicationDiagnosticData[] getApplicationErrors(long applicationId) throws ServerException {
        return getUIServiceLocator().getApplicationDiagnosticDataManager().getADDsForApplication(applicationId,
                ApplicationDiagnosticDataType.ERROR);
    }

    /**
     * The errors of the business transaction (of the tier when no BT is given) that happened on the
     * tier, with their counts and rates.
     */
    @Override
    public ErrorADDStats[] getErrorBreakdown(long tierId, String tr, long subject) throws ServerException {
        // A positive subject selects that business transaction; zero or a negative value falls
        // back to the tier itself. Example: tierId 7 with subject 42 queries BT 42, while subject
        // 0 queries tier 7.
        EntityDefinition entity = subject > 0 ? new EntityDefinition(EntityType.BUSINESS_TRANSACTION, subject)
                : new EntityDefinition(EntityType.APPLICATION_COMPONENT, tierId);
        ErrorPerformanceSummary[] summaries = getUIServiceLocator().getApplicationDiagnosticDataManager()
                .getErrorPerformanceSummaries(entity, getTimeRangeFromUrlParam(tr), false);
        List<ErrorADDStats> result = new ArrayList<ErrorADDStats>();
        if (summaries != null) {
            for (ErrorPerformanceSummary summary : summaries) {
                ApplicationDiagnosticData error = summary.getError();
                // For a business transaction query, only errors whose tier id equals tierId are
                // kept; for a tier query every summary with an error is kept. Summaries with no
                // error are skipped in both cases.
                if (error == null || (subject > 0 && error.getApplicationComponentId() != tierId)) {
                    continue;
                }
                result.add(new ErrorADDStats(error.getName(), valueOf(summary.getNumberOfErrors()),
                        valueOf(summary.getErrorsPerMinute())));
            }
        }
        return result.toArray(new ErrorADDStats[result.size()]);
    }

    /**
     * A missing count or rate becomes 0 rather than failing the whole breakdown.
     */
    private static float valueOf(PerformanceValue value) {
        return value == null ? 0f : value.getValue();
    }

    @Override
    public ErrorSummary getErrorSummary(long applicationId, EntityType type, long entityId, String tr) throws ServerException {
        TimeRangeSpecifier timeRange = getTimeRangeFromUrlParam(tr);
        EntityDefinition entity = new EntityDefinition(type, entityId);
        // The unrolled query gives the chart series, and the rolled-up one gives the single value
        // shown with it. Both arrays always have three slots, with null where no metric matched.
        MetricData[] series = getErrorRates(applicationId, entity, timeRange, false);
        MetricData[] rolledUp = getErrorRates(applicationId, entity, timeRange, true);
        ErrorSummary summary = new ErrorSummary();
        summary.setExceptionsMetricData(series[0]);
        summary.setHttpErrorCodesMetricData(series[1]);
        summary.setErrorPageRedirectsMetricData(series[2]);
        // Each value is the first timeslice of the rolled-up data, or null when that rate returned
        // none.
        summary.setExceptionsMetricValue(firstValue(rolledUp[0]));
        summary.setHttpErrorCodesMetricValue(firstValue(rolledUp[1]));
        summary.setErrorPageRedirectsMetricValue(firstValue(rolledUp[2]));
        return summary;
    }

    @Override
    public ErrorChartData getErrorChartData(long applicationId, EntityType type, long entityId, String tr) throws ServerException {
        TimeRangeSpecifier timeRange = getTimeRangeFromUrlParam(tr);
        EntityDefinition entity = new EntityDefinition(type, entityId);
        MetricData[] series = getErrorRates(applicationId, entity, timeRange, false);
        MetricData[] rolledUp = getErrorRates(applicationId, entity, timeRange, true);
        ErrorChartData chartData = new ErrorChartData();
        chartData.setExceptionsData(series[0]);
        chartData.setHttpErrorCodesData(series[1]);
        chartData.setErrorPageRedirectsData(series[2]);
        // Besides the value, the chart keeps the metric id paired with it and the sum of the
        // rolled-up slice, which is 0 when missing.
        chartData.setExceptionsPerformanceValue(performanceValue(rolledUp[0]));
        chartData.setHttpErrorCodesPerformanceValue(performanceValue(rolledUp[1]));
        chartData.setErrorPageRedirectsPerformanceValue(performanceValue(rolledUp[2]));
        chartData.setExceptionsTotal(total(rolledUp[0]));
        chartData.setHttpErrorCodesTotal(total(rolledUp[1]));
        chartData.setErrorPageRedirectsTotal(total(rolledUp[2]));
        return chartData;
    }

    /**
     * The exceptions, HTTP error codes and error page redirects per minute of the entity, in that
     * order; a rate the entity does not report is null.
     */
    private MetricData[] getErrorRates(long applicationId, EntityDefinition entity, TimeRangeSpecifier timeRange,
                                       boolean timeRollup) throws ServerException {
        MetricData[] found = getUIServiceLocator().getMetricQueryManager().getMetricDataByName(applicationId, ERROR_RATES,
                entity, timeRange, timeRollup, true);
        MetricData[] result = new MetricData[ERROR_RATES.length];
        if (found != null) {
            for (MetricData metricData : found) {
                // Matching is by suffix, so a returned name with anything before the rate name
                // still fills its slot. A later match for the same slot replaces an earlier one,
                // and null entries or null names are skipped.
                for (int i = 0; i < ERROR_RATES.length; i++) {
                    if (metricData != null && metricData.getMetricName() != null
                            && metricData.getMetricName().endsWith(ERROR_RATES[i])) {
                        result[i] = metricData;
                    }
                }
            }
        }
        return result;
    }

    private static MetricValue firstValue(MetricData metricData) {
        // Null data, null slices and an empty slice array all give null, so callers treat a
        // missing metric and an empty one alike.
        if (metricData == null || metricData.getDataTimeslices() == null || metricData.getDataTimeslices().length == 0) {
            return null;
        }
        MetricDataTimeslice timeslice = metricData.getDataTimeslices()[0];
        return timeslice.getMetricValue();
    }

    private static PerformanceValue performanceValue(MetricData metricData) {
        MetricValue value = firstValue(metricData);
        // Built only when a value exists; the metric id comes from the same MetricData.
        return value == null ? null : new PerformanceValue(metricData.getMetricId(), value);
    }

    private static long total(MetricData metricData) {
        MetricValue value = firstValue(metricData);
        // The sum of the first slice, or 0 when there is none.
        return value == null ? 0L : value.getSum();
    }

    @Override
    public MetricData getErrorDetailsMetricData(long applicationId, long errorId, String tr) throws ServerException {
        MetricData[] found = getUIServiceLocator().getMetricQueryManager().getMetricDataByName(applicationId,
                new String[] {ERRORS_PER_MINUTE}, new EntityDefinition(EntityType.ERROR, errorId), getTimeRangeFromUrlParam(tr),
                false, true);
        // Only the first returned metric is used, and null is returned when none came back.
        return found == null || found.length == 0 ? null : found[0];
    }

    @Override
    public ErrorPerformanceSummary[] getErrorPerformanceSummaries(EntityType type, long entityId, String tr,
                                                                  boolean includeAppdynamicsExceptions) throws ServerException {
        return getUIServiceLocator().getApplicationDiagnosticDataManager().getErrorPerformanceSummaries(
                new EntityDefinition(type, entityId), getTimeRangeFromUrlParam(tr), includeAppdynamicsExceptions);
    }

    @Override
    public ApplicationDiagnosticData[] getAppDiagnosticsData(long errorId) throws ServerException {
        ApplicationDiagnosticDataFilter filter = new ApplicationDiagnosticDataFilter();
        // The filter holds just this one id; getErrorDetails reads element 0 of the result.
        filter.setApplicationDiagnosticDataIds(errorId);
        return getUIServiceLocator().getApplicationDiagnosticDataManager().getApplicationDiagnosticDatas(filter);
    }

    /**
     * The exception chains captured for the error, outermost exception first.
     */
    @Override
    public ADThrowable[] getErrorStackTraces(long addId) throws ServerException {
        ADThrowable[][] stackTraces = getUIServiceLocator().getApplicationDiagnosticDataManager().getStackTraceDetails(addId);
        // Only the first captured chain is returned; a null or empty result, or a null first
        // entry, gives an empty array.
        return stackTraces == null || stackTraces.length == 0 || stackTraces[0] == null ? new ADThrowable[0] : stackTraces[0];
    }

    /**
     * The error events the error raised in the time range.
     */
    @Override
    public EventSummary[] getHttpErrorData(long errorId, String tr) throws ServerException {
        EventQueryScope scope = new EventQueryScope();
        scope.setAffectedEntities(new EntityDefinition[] {new EntityDefinition(EntityType.ERROR, errorId)});
        // Both the ERROR and APPLICATION_ERROR event types are asked for, scoped to the one error
        // entity.
        scope.setEventTypes(new EventType[] {EventType.ERROR, EventType.APPLICATION_ERROR});
        scope.setTimeRange(getTimeRangeFromUrlParam(tr));
        scope.setMaxRows(MAX_HTTP_ERROR_EVENTS);
        return getUIServiceLocator().getEventManager().getEventSummaries(scope);
    }

    @Override
    public EventDetails[] getEventDetailsFromIds(long[] eventIds, String tr) throws ServerException {
        // The ids are passed as given, together with a time range parsed the same way as in the
        // other queries.
        return getUIServiceLocator().getEventManager().getEventDetailsInBatch(eventIds, getTimeRangeFromUrlParam(tr));
    }

    @Override
    public ErrorDetails getErrorDetails(long applicationId, long errorId, String tr) throws ServerException {
        ErrorDetails details = new ErrorDetails();
        ApplicationDiagnosticData[] errors = getAppDiagnosticsData(errorId);
        // The name and summary come from the first diagnostic data found. When none is found they
        // stay unset, but the application problems are still fetched and returned.
        if (errors != null && errors.length > 0) {
            details.setErrorName(errors[0].getName());
            details.setErrorSummary(errors[0].getSummary());
        }
        details.setApplicationProblems(getUIServiceLocator().getUIManager().getApplicationProblemsForError(applicationId, errorId,
                getTimeRangeFromUrlParam(tr)));
        return details;
    }
}
