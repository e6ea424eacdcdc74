/*
 * Declares how dashboard widgets get metric data, and CustomDashboardModule binds it to
 * WidgetDataServiceImpl. It covers a label value for one widget criterion, metric data for a plain
 * match criterion with an optional baseline, the data behind one widget series, and gauge, pie and
 * graph data built from arrays of MetricQuery. Every method takes a maxDataPoints count and may
 * throw ServerException.
 */
package com.appdynamics.platform.dashboard;

import com.fenvetra.ee.controller.api.dto.MetricBaseline;
import com.fenvetra.ee.controller.api.dto.MetricDataResult;
import com.fenvetra.ee.controller.api.dto.MetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.customdashboard.GaugeWidgetData;
import com.fenvetra.ee.controller.api.dto.customdashboard.GraphWidgetData;
import com.fenvetra.ee.controller.api.dto.customdashboard.MetricLabelInfo;
import com.fenvetra.ee.controller.api.dto.customdashboard.MetricQuery;
import com.fenvetra.ee.controller.api.dto.customdashboard.PieWidgetData;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.WidgetMetricMatchCriteriaV2;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Map;

public interface WidgetDataService {

    /**
     * Works on a V2 widget criterion and a time range and returns label information rather than a
     * full data result.
     */
    MetricLabelInfo getMetricLabelValue(
            WidgetMetricMatchCriteriaV2 widgetMetricMatchCriteria,
            TimeRangeSpecifier timeRangeSpecifier,
            final int maxDataPoints) throws ServerException;

    /**
     * includeBaseline decides whether baseline data is requested along with the metric values.
     */
    MetricDataResult getMetricDataForMetricMatchCriteria(
            final MetricMatchCriteria metricMatchCriteria,
            final boolean includeBaseline,
            TimeRangeSpecifier timeRangeSpecifier,
            int maxDataPoints) throws ServerException;

    /**
     * Selects the series by the widget's guid and the name of its metric match criteria.
     */
    MetricDataResult getMetricDataResultForWidgetSeries(final String widgetGuid,
                                                              final String mmcName,
                                                              final TimeRangeSpecifier timeRangeSpec,
                                                              final boolean disableTenancyAndPermChecks,
                                                              int maxDataPoints) throws ServerException;

    /**
     * Gauge and pie data take only the queries and maxDataPoints, while graph data also takes a
     * baseline map.
     */
    GaugeWidgetData getGaugeWidgetData(
            final MetricQuery[] metricQueries,
            int maxDataPoints) throws ServerException;

    PieWidgetData getPieWidgetData(
            final MetricQuery[] metricQueries,
            int maxDataPoints) throws ServerException;

    /**
     * Baselines are supplied by the caller in a map keyed by MetricMatchCriteria, alongside the
     * queries.
     */
    GraphWidgetData getGraphWidgetData(
            final MetricQuery[] metricQueries,
            Map<MetricMatchCriteria, MetricBaseline> baselineMap,
            int maxDataPoints) throws ServerException;
}
