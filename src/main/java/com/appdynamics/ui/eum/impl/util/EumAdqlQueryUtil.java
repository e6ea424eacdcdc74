package com.appdynamics.ui.eum.impl.util;

import com.appdynamics.analytics.shared.rest.client.adql.QueryEventsClient;
import com.appdynamics.analytics.shared.rest.client.utils.ResponseObjectIterable;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenvetra.ee.controller.api.dto.AccountKeysInfo;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.lang.reflect.Array;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs ADQL queries over the EUM event types of the current account through the EUM query client,
 * without applying the user's event access filters, and reads the rows of the result into DTOs:
 * each row becomes one object whose properties are named by the column labels. Also sizes the
 * intervals of the small trend charts. Failures of a query surface as IllegalStateException.
 */
public class EumAdqlQueryUtil {

    /** Candidate chart intervals in minutes, finest first. */
    private static final int[] SMALL_CHART_INTERVALS_IN_MINUTES = {1, 5, 10, 15, 30, 60, 120, 240, 480, 720, 1440};
    /** The most points a small chart shows. */
    private static final int SMALL_CHART_MAX_POINTS = 60;
    private static final int MINUTES_PER_HOUR = 60;
    private static final int MINUTES_PER_DAY = 24 * MINUTES_PER_HOUR;

    private final Logger logger;

    public EumAdqlQueryUtil(Logger logger) {
        this.logger = logger;
    }

    public <T> T[] queryAnalyticsNoRbac(String query, TimeRange timeRange, Class<T[]> resultClass) {
        return queryAnalyticsNoRbac(query, timeRange, resultClass, null);
    }

    /**
     * Runs the query over the time range, with at most limit rows (no limit when null).
     */
    public <T> T[] queryAnalyticsNoRbac(String query, TimeRange timeRange, Class<T[]> resultClass, String limit) {
        return runQuery(query, Long.toString(timeRange.getStartTime().getTime()), Long.toString(timeRange.getEndTime().getTime()),
                resultClass, limit);
    }

    public <T> T[] queryAnalyticsNoRbacWithoutTimeRange(String query, Class<T[]> resultClass) {
        return queryAnalyticsNoRbacWithoutTimeRange(query, resultClass, null);
    }

    public <T> T[] queryAnalyticsNoRbacWithoutTimeRange(String query, Class<T[]> resultClass, String limit) {
        return runQuery(query, null, null, resultClass, limit);
    }

    /**
     * The interval of a small chart over a time range of the given length, in minutes: the finest
     * one that gives at most 60 points.
     */
    public int getIntervalInMinutesForSmallChartsUsingTimeRangeDuration(long durationInMinutes) {
        for (int interval : SMALL_CHART_INTERVALS_IN_MINUTES) {
            if (durationInMinutes / interval <= SMALL_CHART_MAX_POINTS) {
                return interval;
            }
        }
        return SMALL_CHART_INTERVALS_IN_MINUTES[SMALL_CHART_INTERVALS_IN_MINUTES.length - 1];
    }

    /**
     * The small chart interval as an ADQL interval: "5m", "2h", "1d".
     */
    public String getIntervalStringForSmallCharts(long durationInMinutes) {
        int minutes = getIntervalInMinutesForSmallChartsUsingTimeRangeDuration(durationInMinutes);
        if (minutes % MINUTES_PER_DAY == 0) {
            return (minutes / MINUTES_PER_DAY) + "d";
        }
        if (minutes % MINUTES_PER_HOUR == 0) {
            return (minutes / MINUTES_PER_HOUR) + "h";
        }
        return minutes + "m";
    }

    /**
     * Minutes of an ADQL interval such as "5m", "2h" or "1d".
     */
    public long getIntervalInMinutesUsingIntervalString(String intervalString) {
        String interval = intervalString.trim();
        char unit = Character.toLowerCase(interval.charAt(interval.length() - 1));
        long amount = Long.parseLong(interval.substring(0, interval.length() - 1).trim());
        switch (unit) {
            case 'd':
                return amount * MINUTES_PER_DAY;
            case 'h':
                return amount * MINUTES_PER_HOUR;
            case 'm':
                return amount;
            default:
                throw new IllegalArgumentException("Unknown interval " + intervalString);
        }
    }

    private <T> T[] runQuery(String query, String start, String end, Class<T[]> resultClass, String limit) {
        Class<?> rowClass = resultClass.getComponentType();
        UiServiceLocator locator = UiServiceLocator.instance();
        QueryEventsClient client = locator.getAnalyticsClientProvider().getEumQueryEventsClient();
        if (client == null) {
            logger.warning("EUM analytics is not configured; no result for query " + query);
            return resultClass.cast(Array.newInstance(rowClass, 0));
        }
        AccountKeysInfo keys;
        try {
            keys = locator.getAccountManagerInternal().getCurrentAccountKeysInfo();
        } catch (ServerException e) {
            throw new IllegalStateException("Could not read the EUM keys of the account", e);
        }
        String response;
        try (ResponseObjectIterable<String> result = client.streamedQueryEvents(keys.getEumAccountName(),
                keys.getEumEventServiceKey(), query, start, end, false, null, null, null, null, limit, Boolean.FALSE.toString())) {
            response = result.iterator().hasNext() ? result.iterator().next() : null;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "ADQL query failed: " + query, e);
            throw new IllegalStateException("An error occurred querying the EUM event service.", e);
        }
        if (response == null) {
            return resultClass.cast(Array.newInstance(rowClass, 0));
        }
        try {
            return EUMUIAnalyticsUtil.MAPPER.treeToValue(toRows(EUMUIAnalyticsUtil.MAPPER.readTree(response)), resultClass);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Could not read the ADQL response of query " + query, e);
            throw new IllegalStateException("Could not read the EUM event service response.", e);
        }
    }

    /**
     * Turns an ADQL result, [{"fields": [{"label": ...}], "results": [[...], ...]}], into an array
     * of objects with one property per column label.
     */
    private static ArrayNode toRows(JsonNode response) {
        ArrayNode rows = EUMUIAnalyticsUtil.MAPPER.createArrayNode();
        JsonNode results = response.isArray() ? response : EUMUIAnalyticsUtil.MAPPER.createArrayNode().add(response);
        for (JsonNode result : results) {
            JsonNode fields = result.path("fields");
            for (JsonNode values : result.path("results")) {
                ObjectNode row = rows.addObject();
                for (int i = 0; i < fields.size() && i < values.size(); i++) {
                    JsonNode field = fields.get(i);
                    String label = field.hasNonNull("label") ? field.get("label").asText() : field.path("field").asText();
                    row.set(label, values.get(i));
                }
            }
        }
        return rows;
    }
}
