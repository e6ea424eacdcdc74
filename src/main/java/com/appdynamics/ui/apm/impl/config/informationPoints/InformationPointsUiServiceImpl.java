/*
 * Serves the information point screens of an application from two managers. The info point
 * gatherer config manager supplies configurations and performance summaries, and the metric query
 * manager supplies the time series. The list view pairs each configuration with its summary by
 * config id. The dashboard does the same for one point, then queries its three default metrics by
 * name and its custom metrics by metric id, rolling each series up when a point limit is given.
 * The time range arrives as a URL parameter and is parsed once per call, and every lookup between
 * the returned arrays is a linear scan.
 */
package com.appdynamics.ui.apm.impl.config.informationPoints;

import com.appdynamics.ui.api.apm.config.informationPoints.CustomMetricData;
import com.appdynamics.ui.api.apm.config.informationPoints.InformationPointDashboardData;
import com.appdynamics.ui.api.apm.config.informationPoints.InformationPointsListViewData;
import com.appdynamics.ui.api.apm.config.informationPoints.InformationPointsListViewEntry;
import com.appdynamics.ui.api.apm.config.informationPoints.InformationPointsUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AgentSpecificInfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.InfoPointCustomMetricValue;
import com.fenvetra.ee.controller.api.dto.InfoPointMetricDefinition;
import com.fenvetra.ee.controller.api.dto.InfoPointObjectPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IMetricQueryManager;
import com.fenvetra.ee.controller.api.services.model.IInfoPointGathererConfigManager;
import com.fenvetra.ee.controller.beans.model.InfoPointGathererConfigManagerBean;
import com.fenvetra.ee.controller.entity.InfoPointMetricType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The information points of an application: their configurations, the list of them with their
 * performance, and the dashboard of one with its metrics.
 */
public class InformationPointsUiServiceImpl extends AUiService implements InformationPointsUiService {

    @Override
    public AgentSpecificInfoPointGathererConfig[] getAllInfoPointGathererConfigsForApplication(long applicationId) throws ServerException {
        return getInfoPointGathererConfigManager().getAllInfoPointGathererConfigsForApplication(applicationId);
    }

    /**
     * The entries are ordered by their number of calls, the most called first.
     */
    @Override
    public InformationPointsListViewData getAllInfoPointsListViewData(long applicationId, String timeRange) throws ServerException {
        InformationPointsListViewData data = new InformationPointsListViewData();
        data.setApplication(getApplicationById(applicationId));
        InfoPointObjectPerformanceSummary[] summaries = getInfoPointGathererConfigManager()
                .getInfoPointObjectPerformanceSummaries(applicationId, getTimeRangeFromUrlParam(timeRange));
        List<InformationPointsListViewEntry> entries = new ArrayList<InformationPointsListViewEntry>();
        // Entries come from the configurations, not the summaries. A point with no summary in the
        // range still appears without performance data, and a summary with no matching
        // configuration is dropped.
        for (AgentSpecificInfoPointGathererConfig config : getAllInfoPointGathererConfigsForApplication(applicationId)) {
            InformationPointsListViewEntry entry = new InformationPointsListViewEntry(config);
            InfoPointObjectPerformanceSummary summary = findSummary(summaries, config.getId());
            // The summary is attached only when both its default stats and its custom metric
            // values are present; a partial summary leaves the entry with no performance data.
            if (summary != null && summary.getDefaultMetricsStats() != null && summary.getCustomMetricValues() != null) {
                entry.setPerformanceSummaryData(summary);
            }
            entries.add(entry);
        }
        Collections.sort(entries);
        data.informationPointsListViewEntries = entries;
        return data;
    }

    /**
     * The information point's performance over the time range, and its average response time,
     * calls and errors per minute and custom metrics, each rolled up to at most maxDataPoints
     * points when that is given.
     */
    @Override
    public InformationPointDashboardData getInfoPointDashboardData(long applicationId, long infoPointId, String timeRange,
                                                                   int maxDataPoints) throws ServerException {
        TimeRangeSpecifier range = getTimeRangeFromUrlParam(timeRange);
        // The configuration is read first: its id and name head the dashboard, and its metric
        // definitions drive the custom metric queries below.
        AgentSpecificInfoPointGathererConfig config = getInfoPointGathererConfigManager().getInfoPointGathererConfigById(infoPointId);
        InformationPointDashboardData data = new InformationPointDashboardData();
        data.setApplication(getApplicationById(applicationId));
        data.setId(config.getId());
        data.setName(config.getName());
        InfoPointObjectPerformanceSummary summary = findSummary(getInfoPointGathererConfigManager()
                .getInfoPointObjectPerformanceSummaries(applicationId, range), infoPointId);
        // When the point has no summary in the range, the performance stats stay unset, and
        // findValue later yields null for every custom metric.
        if (summary != null) {
            data.setPerformanceStats(summary.getDefaultMetricsStats());
        }

        EntityDefinition scope = new EntityDefinition(EntityType.APPLICATION, applicationId);
        // Each default metric name is the point's prefix, a "|" separator, then the metric type's
        // name. This gives three names in the order response time, calls, errors, and the
        // names[0], names[1] and names[2] lookups below rely on that order.
        String prefix = InfoPointGathererConfigManagerBean.getDefaultMetricsPrefix(infoPointId) + "|";
        InfoPointMetricType[] types = {InfoPointMetricType.AVERAGE_RESPONSE_TIME, InfoPointMetricType.CALLS_PER_MINUTE,
                InfoPointMetricType.ERRORS_PER_MINUTE};
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            names[i] = prefix + types[i].getMetricName();
        }
        MetricData[] defaultMetrics = getMetricQueryManager().getMetricDataByName(applicationId, names, scope, range, false, true);
        // Each default series is matched by name suffix, so any returned metric whose full path
        // ends with the requested name is accepted. A series that was not returned stays null, and
        // rollup passes the null through.
        data.setAverageResponseTime(rollup(findByName(defaultMetrics, names[0]), maxDataPoints));
        data.setCallsPerMinute(rollup(findByName(defaultMetrics, names[1]), maxDataPoints));
        data.setErrorsPerMinute(rollup(findByName(defaultMetrics, names[2]), maxDataPoints));

        // Null metric definitions count as none, and with no ids the metric query is skipped
        // entirely, which leaves an empty custom metric array.
        InfoPointMetricDefinition[] definitions = config.getMetricDefinitions() == null ? new InfoPointMetricDefinition[0]
                : config.getMetricDefinitions();
        long[] metricIds = new long[definitions.length];
        for (int i = 0; i < definitions.length; i++) {
            metricIds[i] = definitions[i].getMetricId();
        }
        MetricData[] customMetrics = metricIds.length == 0 ? new MetricData[0]
                : getMetricQueryManager().getMetricData(metricIds, scope, range, false);
        CustomMetricData[] customMetricData = new CustomMetricData[definitions.length];
        for (int i = 0; i < definitions.length; i++) {
            // customMetricData keeps the order of the definitions. Each definition is paired with
            // its series by metric id and with its current value from the summary by definition
            // id, and either of these may be null.
            customMetricData[i] = new CustomMetricData(definitions[i], rollup(findById(customMetrics, metricIds[i]), maxDataPoints));
            customMetricData[i].setCustomMetricValue(findValue(summary, definitions[i].getId()));
        }
        data.setCustomMetricData(customMetricData);
        return data;
    }

    @Override
    public void deleteInformationPoints(long[] infoPointIds) throws ServerException {
        // A null id array does nothing. Otherwise points are deleted one call at a time, so a
        // failure partway through leaves the earlier ones already deleted.
        if (infoPointIds == null) {
            return;
        }
        for (long infoPointId : infoPointIds) {
            getInfoPointGathererConfigManager().deleteInfoPointGathererConfig(infoPointId);
        }
    }

    @Override
    public AgentSpecificInfoPointGathererConfig createInfoPointGathererConfig(AgentSpecificInfoPointGathererConfig infoPointGathererConfig)
            throws IllegalObjectStateException, ServerException {
        return getInfoPointGathererConfigManager().createInfoPointGathererConfig(infoPointGathererConfig);
    }

    @Override
    public AgentSpecificInfoPointGathererConfig updateInfoPointGathererConfig(AgentSpecificInfoPointGathererConfig infoPointGathererConfig)
            throws ObjectNotFoundException, IllegalObjectStateException, ServerException {
        return getInfoPointGathererConfigManager().updateInfoPointGathererConfig(infoPointGathererConfig);
    }

    private MetricData rollup(MetricData data, int maxDataPoints) throws ServerException {
        // Rollup is skipped when there is no series or when maxDataPoints is zero or negative. For
        // example, maxDataPoints 0 returns the series as fetched, while 60 hands it to the
        // three-argument rollup with false.
        return data == null || maxDataPoints <= 0 ? data : rollup(data, maxDataPoints, false);
    }

    /**
     * Returns the first summary whose gatherer config id equals the given id, or null when the
     * array is null or nothing matches.
     */
    private static InfoPointObjectPerformanceSummary findSummary(InfoPointObjectPerformanceSummary[] summaries, long infoPointId) {
        if (summaries != null) {
            for (InfoPointObjectPerformanceSummary summary : summaries) {
                if (summary.getInfoPointGathererConfigId() == infoPointId) {
                    return summary;
                }
            }
        }
        return null;
    }

    /**
     * Tolerates a null summary and a null value array, so callers can pass a missing summary
     * without checking it first.
     */
    private static InfoPointCustomMetricValue findValue(InfoPointObjectPerformanceSummary summary, long definitionId) {
        if (summary != null && summary.getCustomMetricValues() != null) {
            for (InfoPointCustomMetricValue value : summary.getCustomMetricValues()) {
                if (value.getInfoPointMetricDefinitionId() == definitionId) {
                    return value;
                }
            }
        }
        return null;
    }

    private static MetricData findByName(MetricData[] metrics, String name) {
        if (metrics != null) {
            for (MetricData metric : metrics) {
                // Matches by suffix rather than by equality: the first metric whose name ends with
                // the given name wins, and null entries or null names are skipped.
                if (metric != null && metric.getMetricName() != null && metric.getMetricName().endsWith(name)) {
                    return metric;
                }
            }
        }
        return null;
    }

    private static MetricData findById(MetricData[] metrics, long metricId) {
        if (metrics != null) {
            for (MetricData metric : metrics) {
                if (metric != null && metric.getMetricId() == metricId) {
                    return metric;
                }
            }
        }
        return null;
    }

    private IInfoPointGathererConfigManager getInfoPointGathererConfigManager() {
        return getUIServiceLocator().getInfoPointGathererConfigManager();
    }

    private IMetricQueryManager getMetricQueryManager() {
        return getUIServiceLocator().getMetricQueryManager();
    }
}
