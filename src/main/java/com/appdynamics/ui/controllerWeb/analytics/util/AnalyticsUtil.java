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

public class AnalyticsUtil
{
    //constants for various widgetsubType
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
    //constants for various schema types
    public static final String OBJECT_TYPE = "OBJECT";
    public static final String ARRAY_TYPE = "ARRAY";
    public static final String DATE = "DATE";
    public static final String INTEGER = "INTEGER";
    public static final String FLOAT = "FLOAT";
    public static final String DOUBLE = "DOUBLE";
    public static final String LONG = "LONG";
    //constants for various output aggregation types for series
    public static final String SERIES = "SERIES";
    public static final String RANGE = "RANGE";
    public static final String COUNT = "COUNT";
    //constants for fields promoting grid to different results
    public static final String COUNT_DISTINCT = "DISTINCTCOUNT";
    public static final String SUM = "SUM";
    public static final String AVG = "AVG";
    public static final String MIN = "MIN";
    public static final String MAX = "MAX";
    public static final String STATS = "STATS";
    //constants helping in feeding chunks (part of ADQL results) to ui
    public static final String JSON_START_ARRAY = "[";
    public static final String JSON_END_ARRAY = "]";
    public static final String JSON_OBJECT_SEPARATOR = ",";
    //Maximum series to be displayed on Chart
    public static final int SERIES_LIMIT = 200;

    private static final Logger LOGGER = Logger.getLogger(AnalyticsUtil.class.getName());

    /**
     * Checks is widget type is line/area/points/histogram/timeline
     * 
     * @param widgetSubType
     */
    public static boolean isTimeSeriesWidget(String widgetSubType)
    {
        // A null or empty subtype is never a time series; matching ignores case because the
        // subtype is upper-cased before the switch.
        if (widgetSubType != null && !widgetSubType.isEmpty())
        {
            widgetSubType = widgetSubType.toUpperCase();
            switch (widgetSubType)
            {
                case AREA:
                case LINE:
                case POINTS:
                case HISTOGRAM:
                case TIMELINE:
                    return true;
                default:
                    break;
            }

        }
        return false;
    }

    /**
     * Checks the fields structure by grouping them on grouped flag (when alternate) and return true if results field has
     * fields with alternate XY pairs Example group by host + application is fine but group by host + response time >
     * 100 is not. This check is necessary because slice and Dice does not support response structure which has
     * alternate XY pairs.
     * 
     * @param result
     * @return whether response alternating Y Axis or not
     */
    public static boolean isUnsupportedFieldStructureForAggregation(ADQLResponse result)
    {
        // A null result is reported as supported.
        if (result == null)
        {
            return false;
        }
        boolean yAxisLabelFound = false;
        // Fields are walked in order and the first X-axis field seen after any Y-axis field
        // returns true, e.g. [host, app, SUM] gives false but [host, SUM, app] gives true.
        for (ADQLResponseField f : result.getFields())
        {
            if (isYAxisField(f))
            {
                yAxisLabelFound = true; // y found
            }
            else if (isXAxisField(f))
            {
                // if previous was y type
                if (yAxisLabelFound)
                {
                    // x found
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isXAxisField(ADQLResponseField field)
    {
        // An empty or null aggregation, SERIES or RANGE (any case) makes an X-axis field; any
        // other aggregation such as SUM or COUNT makes a Y-axis field. A null field is neither.
        return field != null
                && (StringUtils.isEmpty(field.getAggregation()) || field.getAggregation().equalsIgnoreCase(SERIES) || field
                        .getAggregation().equalsIgnoreCase(RANGE));
    }

    private static boolean isYAxisField(ADQLResponseField field)
    {
        return field != null && !isXAxisField(field);
    }

    /**
     * Returns the number of fields which are X-Axis fields in the ADQL response.
     * 
     * @param result
     * @return the number of fields which are X-Axis fields in the ADQL response.
     */
    public static int getXAxisFieldsCount(ADQLResponse result)
    {
        int xAxisFieldCount = 0;
        // A null result counts zero fields.
        if (result != null)
        {
            for (ADQLResponseField field : result.getFields())
            {
                if (isXAxisField(field))
                {
                    xAxisFieldCount++;
                }
            }
        }
        return xAxisFieldCount;
    }

    /**
     * Returns the number of fields which are Y-Axis fields in the ADQL response.
     * 
     * @param result
     * @return the number of fields which are Y-Axis fields in the ADQL response.
     */
    public static int getYAxisFieldsCount(ADQLResponse result)
    {
        int yAxisFieldCount = 0;
        if (result != null)
        {
            // Every field that is not X-axis is counted here, null entries included.
            yAxisFieldCount = result.getFields().length - getXAxisFieldsCount(result);
        }
        return yAxisFieldCount;
    }

    /**
     * Returns the start index of aggregation fields which are Y-Axis fields in the ADQL response.
     * 
     * @param result
     * @return the start index of the trailing Y-Axis aggregation fields, or -1 if there are no fields.
     */
    public static int getYAxisAggregationFieldsStartIndex(ADQLResponse result)
    {
        // -1 is returned for a null result or one with no fields.
        int aggregationFieldsStartIndex = -1;
        if (result == null)
        {
            return aggregationFieldsStartIndex;
        }

        ADQLResponseField[] fields = result.getFields();
        if (fields.length == 0)
        {
            return aggregationFieldsStartIndex;
        }

        // Starting at the length means a response whose last field is not Y-axis returns
        // fields.length, e.g. [host, app] gives 2.
        aggregationFieldsStartIndex = fields.length;
        // Scanning stops at the first non-Y field from the end, so only the trailing run counts,
        // e.g. [host, SUM, app, COUNT, AVG] gives 3.
        for (int index = fields.length - 1; index >= 0; --index)
        {
            if (!isYAxisField(fields[index]))
            {
                break;
            }

            aggregationFieldsStartIndex = index;
        }

        return aggregationFieldsStartIndex;
    }

    /**
     * Convert to ui service exception which has specific messages and information which needs to serialized on ui.
     * 
     * @param e
     * @param showWithNotificationService
     */
    public static UiServiceException convertToUiServiceException(Exception e, boolean showWithNotificationService)
    {
        // The exception's own message is kept when no branch below matches.
        String message = e.getMessage();
        boolean logAsExceptionLevel = true;
        // Branch order matters: a ClientException takes the connection message even when its cause
        // is an IllegalArgumentException.
        if (e instanceof ClientException)
        {
            message = "Failed to connect to the AppDynamics Platform Events Service";
            // Checked before the IOException branch because a host connect failure is also an
            // IOException.
            if (e.getCause() instanceof HttpHostConnectException)
            {
                HttpHost hostAddress = ((HttpHostConnectException) e.getCause()).getHost();
                message += " (URL - " + hostAddress.toString() + ", Port - " + hostAddress.getPort() + ")";
            }
            else if (e.getCause() instanceof IOException)
            {
                message += ":  " + e.getMessage();
            }
            // Connection failures are expected, so they are logged as a warning and flagged as not
            // an error.
            logAsExceptionLevel = false; // expected
        }
        else if (e instanceof NotFoundRestException
                && (StandardErrorSubStatusCodes.INVALID_EVENT_TYPE.getSubStatusCode().equals(
                        ((NotFoundRestException) e).getCode()) || StandardErrorSubStatusCodes.MISSING_EVENT_TYPE
                        .getSubStatusCode().equals(((NotFoundRestException) e).getCode()))) // in case no data collected
                                                                                            // till now event type wont
                                                                                            // exist in analytics
                                                                                            // service so display
                                                                                            // message as no data for
                                                                                            // widget
        {
            message = "No data has been added to Analytics.";
            logAsExceptionLevel = false; // expected
        }
        else if (e.getCause() instanceof IllegalArgumentException)
        {
            message = e.getCause().getMessage();
        }
        else if (e instanceof ConnectionClosedException)
        {
            // timeout
            message = "Request timeout"; //-- NODO
        }
        else if (e instanceof RestException)
        {
            message = ((RestException) e).getErrorMessage();
        }
        else if (e instanceof PermissionException)
        {
            message = "Permission Denied"; //-- NODO
        }

        // Only unexpected failures are logged as severe with a stack trace.
        if (logAsExceptionLevel)
        {
            LOGGER.severe(e.getMessage());
            e.printStackTrace();
        }
        else
        {
            LOGGER.warning(e.getMessage());
        }

        //Important to pass throwable
        UiServiceException ex = new UiServiceException(message, e.getCause(), showWithNotificationService);
        // True exactly for the expected cases: connection failures and missing or invalid event
        // types.
        ex.setNotErrorMessage(!logAsExceptionLevel);
        return ex;
    }
}
