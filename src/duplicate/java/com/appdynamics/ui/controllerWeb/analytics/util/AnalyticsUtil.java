/*
 * Sorts the fields of an ADQL response into x-axis fields (no aggregation, or a SERIES or RANGE
 * aggregation) and y-axis fields (any other aggregation), counts each kind and finds where the
 * trailing run of y-axis fields starts. It also tells which widget types are time series and turns
 * exceptions from the events service client into a UiServiceException with a message for the user.
 * Every axis helper depends on isXAxisField, so changing its rule changes every count, index and
 * structure check that follows from it.
 */
package com.appdynamics.ui.controllerWeb.analytics.util;

import com.appdynamics.analytics.client.common.exceptions.ClientException;
import com.appdynamics.analytics.client.common.exceptions.NotFoundRestException;
import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.shared.rest.exceptions.StandardErrorSubStatusCodes;
import com.appdynamics.ui.api.analytics.adql.response.ADQLResponse;
import com.appdynamics.ui.api.analytics.adql.response.ADQLResponseField;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;

import java.io.IOException;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpHost;
import org.apache.http.conn.HttpHostConnectException;

public class AnalyticsUtil {

    /**
     * These are upper-case names. The switch in isTimeSeriesWidget and the aggregation checks
     * compare against them, and Java requires case labels to be compile-time constants like these.
     */
    public static final String AGGREGATION = "AGGREGATION";
    public static final String HIGHCHARTS = "HIGHCHARTS";
    public static final String COLUMN = "COLUMN";
    public static final String PIE = "PIE";
    public static final String TREEMAP = "TREEMAP";
    public static final String AREA = "AREA";
    public static final String LINE = "LINE";
    public static final String POINTS = "POINTS";
    public static final String HISTOGRAM = "HISTOGRAM";
    public static final String TIMELINE = "TIMELINE";
    public static final String PERCENTILE = "PERCENTILE";
    public static final String STREAM = "STREAM";
    public static final String UIGRID = "UIGRID";
    public static final String TABLE = "TABLE";
    public static final String FLATTENED = "FLATTENED";
    public static final String MAPPED = "MAPPED";
    public static final String ORDERED = "ORDERED";
    public static final String OBJECT_TYPE = "OBJECT";
    public static final String ARRAY_TYPE = "ARRAY";
    public static final String DATE = "DATE";
    public static final String INTEGER = "INTEGER";
    public static final String FLOAT = "FLOAT";
    public static final String DOUBLE = "DOUBLE";
    public static final String LONG = "LONG";
    public static final String SERIES = "SERIES";
    public static final String RANGE = "RANGE";
    public static final String COUNT = "COUNT";
    public static final String COUNT_DISTINCT = "DISTINCTCOUNT";
    public static final String SUM = "SUM";
    public static final String AVG = "AVG";
    public static final String MIN = "MIN";
    public static final String MAX = "MAX";
    public static final String STATS = "STATS";
    public static final String JSON_START_ARRAY = "[";
    public static final String JSON_END_ARRAY = "]";
    public static final String JSON_OBJECT_SEPARATOR = ",";
    public static final int SERIES_LIMIT = 200;
    private static final Logger LOGGER = Logger.getLogger(AnalyticsUtil.class.getName());

    /**
     * Null or empty input returns false before toUpperCase runs, so a null never reaches it.
     * Upper-casing first lets "line" and "Line" both match LINE.
     */
    public static boolean isTimeSeriesWidget(String widgetType) {
        if (widgetType == null || widgetType.isEmpty()) {
            return false;
        }
        widgetType = widgetType.toUpperCase();
        switch (widgetType) {
            case AREA:
            case LINE:
            case POINTS:
            case HISTOGRAM:
            case TIMELINE: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Returns true as soon as an x-axis field follows at least one y-axis field. For example,
     * [count(*), host] is y then x, so it returns true, while [host, count(*)] returns false. Null
     * entries count as neither kind and are skipped, and a null response returns false.
     */
    public static boolean isUnsupportedFieldStructureForAggregation(ADQLResponse adqlResponse) {
        if (adqlResponse == null) {
            return false;
        }

        boolean isYAxisFieldPresent = false;
        for (ADQLResponseField field : adqlResponse.getFields()) {
            if (isYAxisField(field)) {
                isYAxisFieldPresent = true;
            } else if (isXAxisField(field) && isYAxisFieldPresent) {
                return true;
            }
        }
        return false;
    }

    private static boolean isXAxisField(ADQLResponseField field) {
        // StringUtils.isEmpty treats a null aggregation as empty, so a field with no aggregation
        // at all counts as x-axis. SERIES and RANGE are matched case-insensitively.
        return field != null && (StringUtils.isEmpty(field.getAggregation()) || field.getAggregation().equalsIgnoreCase(SERIES) || field.getAggregation().equalsIgnoreCase(RANGE));
    }

    private static boolean isYAxisField(ADQLResponseField field) {
        // The null check is repeated here because isXAxisField returns false for null, and without
        // it a null field would count as y-axis.
        return field != null && !isXAxisField(field);
    }

    public static int getXAxisFieldsCount(ADQLResponse adqlResponse) {
        int xAxisCount = 0;
        if (adqlResponse != null) {
            for (ADQLResponseField field : adqlResponse.getFields()) {
                if (isXAxisField(field)) {
                    ++xAxisCount;
                }
            }
        }
        return xAxisCount;
    }

    public static int getYAxisFieldsCount(ADQLResponse adqlResponse) {

        int yAxisCount = 0;
        if (adqlResponse != null) {
            // The count is derived by subtraction, so null entries in the field array are counted
            // here as y-axis, because they are not x-axis fields. For example, three fields with
            // one null and one unaggregated give 3 - 1 = 2.
            yAxisCount = adqlResponse.getFields().length - getXAxisFieldsCount(adqlResponse);
        }
        return yAxisCount;
    }

    public static int getYAxisAggregationFieldsStartIndex(ADQLResponse adqlResponse) {
        // Index of the first field in the trailing run of y-axis fields
        if (adqlResponse == null) {
            return -1;
        }

        ADQLResponseField[] fields = adqlResponse.getFields();
        if (fields.length == 0) {
            return -1;
        }

        // Starting at length means that if the last field is not y-axis, the result is
        // fields.length, meaning there is no trailing run. Scanning [host, count, avg] from the
        // end gives 2 (y), 1 (y), then 0 (x, stop), so the result is 1. If every field is y-axis
        // the result is 0. The method returns -1 only for a null response or no fields.
        int yAxisAggregationFieldStartIndex = fields.length;

        for (int i = fields.length - 1; i >= 0; i--) {
            if (AnalyticsUtil.isYAxisField(fields[i])) {
                yAxisAggregationFieldStartIndex = i;
            } else {
                break;
            }
        }
        return yAxisAggregationFieldStartIndex;
    }

    /**
     * The branches are checked in order and the first match picks the message; the default message
     * is ex's own. A ClientException, or a NotFoundRestException for an invalid or missing event
     * type, is treated as a non-error: it is logged as a warning and flagged not-error. Every
     * other case is logged as severe along with its stack trace.
     */
    public static UiServiceException convertToUiServiceException(Exception ex, boolean showWithNotificationService) {
        String errorMessage = ex.getMessage();
        boolean isErrorMessage = true;

        if (ex instanceof ClientException) {
            errorMessage = "Failed to connect to the AppDynamics Platform Events Service";
            // When the cause is HttpHostConnectException, the message gets the host's string form
            // and its port. HttpHost.getPort gives -1 when no port was set.
            if (ex.getCause() instanceof HttpHostConnectException) {
                HttpHostConnectException hostConnect = (HttpHostConnectException) ex.getCause();
                HttpHost httpHost = hostConnect.getHost();
                errorMessage += " (URL - " + httpHost.toString() + ", Port - " + httpHost.getPort() + ")";
            } else if (ex.getCause() instanceof IOException) {
                // Any other IOException cause appends the message of the ClientException itself,
                // not of its cause.
                errorMessage += ":  " + ex.getMessage();
            }
            isErrorMessage = false;
        } else if (ex instanceof NotFoundRestException && (StandardErrorSubStatusCodes.INVALID_EVENT_TYPE.getSubStatusCode().equals(((NotFoundRestException) ex).getCode())
                || StandardErrorSubStatusCodes.MISSING_EVENT_TYPE.getSubStatusCode().equals(((NotFoundRestException) ex).getCode()))) {
            errorMessage = "No data has been added to Analytics.";
            isErrorMessage = false;
        } else if (ex.getCause() instanceof IllegalArgumentException) {
            errorMessage = ((IllegalArgumentException) ex.getCause()).getMessage();
        } else if (ex instanceof ConnectionClosedException) {
            errorMessage = "Request timeout";
        } else if (ex instanceof RestException) {
            errorMessage = ((RestException) ex).getErrorMessage();
        } else if (ex instanceof PermissionException) {
            errorMessage = "Permission Denied";
        }

        if (isErrorMessage) {
            AnalyticsUtil.LOGGER.severe(ex.getMessage());
            ex.printStackTrace();
        } else {
            AnalyticsUtil.LOGGER.warning(ex.getMessage());
        }
        // The new exception wraps ex's cause, not ex itself, so when ex has no cause the result
        // carries none.
        UiServiceException newException = new UiServiceException(errorMessage, ex.getCause(), showWithNotificationService);
        newException.setNotErrorMessage(!isErrorMessage);
        return newException;
    }
}
