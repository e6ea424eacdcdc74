/*
 * Builds the database monitoring reports from two sources. One is the measurements the collectors
 * wrote, read through DbMonReportsDao, with DbMonQueryStatsDao for the top query list; the other
 * is the metrics and graphs of the dashboard manager and the metric query manager. parseTimeRange
 * parses time ranges, and DbMonReportsDao.interval derives the slice length from the range and a
 * point count, after which the static helpers totals, top and bySlice rank and regroup the slices.
 * queryStatReport ranks queries by a statistic and serves both the top SQL report and each half of
 * the time comparison, which reportData assembles twice. Data access objects are created anew on
 * each use.
 */
package com.appdynamics.ui.dbmon.impl.services.reports;

import com.appdynamics.dbmon.api.dtos.QueryStatMeasurement;
import com.appdynamics.ui.api.dbmon.dto.DBQueryListEntry;
import com.appdynamics.ui.api.dbmon.dto.DBQueryListRequestData;
import com.appdynamics.ui.api.dbmon.dto.DatabaseBasicInfo;
import com.appdynamics.ui.api.dbmon.dto.QueryDetail;
import com.appdynamics.ui.api.dbmon.dto.QueryStatViewData;
import com.appdynamics.ui.api.dbmon.dto.QueryWaitList;
import com.appdynamics.ui.api.dbmon.dto.TimeComparisonReportViewData;
import com.appdynamics.ui.api.dbmon.dto.TimestampDurationPair;
import com.appdynamics.ui.api.dbmon.dto.query.QueryListViewData;
import com.appdynamics.ui.api.dbmon.dto.query.QueryStat;
import com.appdynamics.ui.api.dbmon.dto.report.DBActivityReportData;
import com.appdynamics.ui.api.dbmon.dto.report.DBMSSqlIOReportMetricData;
import com.appdynamics.ui.api.dbmon.dto.report.DBOracleIOReportMetricData;
import com.appdynamics.ui.api.dbmon.dto.report.DBPostgresIOReportMetricData;
import com.appdynamics.ui.api.dbmon.dto.report.DBReportData;
import com.appdynamics.ui.api.dbmon.dto.report.DBTimeComparisonReportData;
import com.appdynamics.ui.api.dbmon.dto.report.DBTopSqlReportData;
import com.appdynamics.ui.api.dbmon.dto.report.DBWaitReportData;
import com.appdynamics.ui.api.dbmon.services.reports.DBMonReportsUiService;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceLocator;
import com.appdynamics.ui.dbmon.impl.DbMonitoringUiServiceImpl;
import com.appdynamics.ui.dbmon.impl.util.DbMonQueryStatsDao;
import com.appdynamics.ui.dbmon.impl.util.DbMonReportsDao;
import com.appdynamics.ui.dbmon.impl.util.DbMonReportsDao.Slice;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.dbmon.DBDashboardGraphData;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServer;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;
import com.fenvetra.ee.controller.api.dto.dbmon.QueryStatType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;
import com.fenvetra.ee.controller.api.services.ui.dbmon.IDBDashboardManager;
import com.fenvetra.ee.metrics.dbmon.DBKPIMetrics;
import com.fenvetra.ee.metrics.dbmon.DBMetrics;
import com.fenvetra.ee.metrics.dbmon.FileIOMetrics;
import com.fenvetra.ee.metrics.dbmon.OracleMetrics;
import com.fenvetra.ee.metrics.dbmon.PostgreSQLMetrics;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.function.Consumer;

/**
 * The database monitoring reports of one database server, or of all servers of one collector (a
 * cluster): the wait states the sampled sessions waited in, the queries they waited in the longest
 * and the queries that scored highest in a statistic, each over time, from the measurements the
 * collectors wrote; the comparison of two time ranges; and the IO and long term reports from the
 * metrics of the database monitoring application.
 */
public class DBMonReportsUiServiceImpl implements DBMonReportsUiService {

    /**
     * The number of time slices of a report whose request names none, the default of the wait
     * report.
     */
    static final int DEFAULT_MAX_DATA_POINTS = 120;

    /**
     * The name of the entry that sums the queries beyond the top ones.
     */
    static final String OTHER = "Other";

    /**
     * Given directly as a metric path, unlike the constants of the metric classes; it supplies the
     * CPU series of the IO reports.
     */
    static final String CPU_METRIC = "Hardware Resources|CPU|%Busy";

    /**
     * The only dependency: account id, database handle, stores and managers all come through it.
     */
    private final DbMonUiServiceLocator serviceLocator;

    @Inject
    public DBMonReportsUiServiceImpl(DbMonUiServiceLocator serviceLocator) {
        this.serviceLocator = serviceLocator;
    }

    /**
     * The time spent in each wait state (the topNum longest, when topNum is positive), in total and
     * per time slice, with the KPI metrics of the database over the time range.
     */
    @Override
    public DBWaitReportData getWaitReportData(long dbId, boolean isCluster, String timeRange, int topNum,
                                              int maxDataPointsPerMetric) throws ServerException {
        // Resolved first; only its type is used in the report.
        DatabaseBasicInfo info = databaseInfo(dbId, isCluster);
        TimeRangeSpecifier range = parseTimeRange(timeRange);
        long fromTime = range.getTimeRange().getStartTime().getTime();
        long toTime = range.getTimeRange().getEndTime().getTime();
        // A zero or negative count falls back to 120 slices, and the same count then sizes both
        // the wait slices and the KPI graphs.
        maxDataPointsPerMetric = maxDataPointsPerMetric > 0 ? maxDataPointsPerMetric : DEFAULT_MAX_DATA_POINTS;
        long interval = DbMonReportsDao.interval(fromTime, toTime, maxDataPointsPerMetric);
        List<Slice> slices = dao().getWaitTimeByWaitState(serviceLocator.getCurrentAccountId(), dbId, isCluster, fromTime, toTime,
                interval);
        // Totals over all slices, largest first, cut to topNum. The kept keys also filter the
        // slices below, so the per-slice map holds exactly the wait states of the totals.
        Map<String, Double> totals = top(totals(slices), topNum);
        DBWaitReportData data = new DBWaitReportData();
        data.setDbType(info.getType());
        data.setInterval(interval);
        // Rounded to whole numbers, keeping the largest-first order.
        data.setWaitStateMap(toLongs(totals));
        // The copy into a HashMap does not keep the order bySlice built.
        data.setWaitStateByTimeSliceMap(new HashMap<>(bySlice(slices, totals.keySet())));
        // No baseline is asked for: includeBaseline is false, with -1 as the baseline id.
        DBDashboardGraphData kpi = isCluster
                ? dashboardManager().getDBClusterDashboardKPIGraphData(dbId, false, -1L, range, maxDataPointsPerMetric)
                : dashboardManager().getDBServerDashboardKPIGraphData(dbId, false, -1L, range, maxDataPointsPerMetric);
        data.setMetricDatas(kpi.getMetricDatas());
        data.setRolledupMetricDatas(kpi.getRolledUpMetricDatas());
        return data;
    }

    /**
     * The topNum queries the sessions waited in the longest, each with its wait time per time
     * slice, by query id and by hash code.
     */
    @Override
    public DBActivityReportData getActivityReportData(long dbServerId, boolean isCluster, String timeRange, int topNum)
            throws ServerException {
        DatabaseBasicInfo info = databaseInfo(dbServerId, isCluster);
        TimeRange range = parseTimeRange(timeRange).getTimeRange();
        long fromTime = range.getStartTime().getTime();
        long toTime = range.getEndTime().getTime();
        // The activity report always uses 120 slices; it takes no point count.
        long interval = DbMonReportsDao.interval(fromTime, toTime, DEFAULT_MAX_DATA_POINTS);
        // The top queries are picked first, and their ids limit the wait slices read next, so
        // every series belongs to a listed query.
        List<DBQueryListEntry> queries = topQueries(dbServerId, isCluster, fromTime, toTime, topNum);
        List<Slice> slices = dao().getWaitTimeByQuery(serviceLocator.getCurrentAccountId(), dbServerId, isCluster, fromTime, toTime,
                interval, ids(queries));
        DBActivityReportData data = new DBActivityReportData();
        data.setDbType(info.getType());
        data.setInterval(interval);
        data.setTopQueryArray(queries.toArray(new DBQueryListEntry[queries.size()]));
        data.setTopQueryByTimeSliceMap(bySlice(slices, null));
        // The series by hash code are derived from the series by query id; when two ids share a
        // hash code, only the later series is kept.
        data.setTopQueryHashCodeByTimeSliceMap(byHashCode(bySlice(slices, null), hashCodes(queries)));
        return data;
    }

    /**
     * The topNum queries with the highest sum of the statistic statId in the time range (of the
     * queries run by clients of the given host names, when names are given), each with that
     * statistic per time slice.
     */
    @Override
    public DBTopSqlReportData getTopSqlReportData(long dbServerId, boolean isCluster, String timeRange, int topNum, long statId,
                                                  String[] machineHostnames) throws ServerException {
        DatabaseBasicInfo info = databaseInfo(dbServerId, isCluster);
        TimeRange range = parseTimeRange(timeRange).getTimeRange();
        long fromTime = range.getStartTime().getTime();
        long toTime = range.getEndTime().getTime();
        long accountId = serviceLocator.getCurrentAccountId();
        // Stays null unless host names are given; otherwise it holds the ids of the queries those
        // clients ran in the range.
        Collection<Long> queryIds = null;
        if (machineHostnames != null && machineHostnames.length > 0) {
            queryIds = dao().getQueryIdsOfClients(accountId, dbServerId, isCluster, fromTime, toTime, Arrays.asList(machineHostnames));
        }
        long interval = DbMonReportsDao.interval(fromTime, toTime, DEFAULT_MAX_DATA_POINTS);
        // With no sqlId and includeOther false, this report never gets an Other entry. The long
        // statId is narrowed to int, the key type of the measurement values.
        QueryStatReport report = queryStatReport(accountId, dbServerId, isCluster, fromTime, toTime, interval, queryIds,
                (int) statId, info.getType(), topNum, null, false);
        DBTopSqlReportData data = new DBTopSqlReportData();
        data.setDbType(info.getType());
        data.setInterval(interval);
        data.setQueryStats(report.queryStats.toArray(new QueryStat[report.queryStats.size()]));
        data.setQueryStatsByTimeSliceMap(report.byQueryId);
        data.setTopQueryHashCodeByTimeSliceMap(report.byHashCode);
        return data;
    }

    /**
     * One report per database and time range: the topNum queries by the statistic statId (only
     * the query of hash code sqlId, when one is given, and the sum of the others as "Other" when
     * includeOther is set), the wait states, the topNum queries by wait time, each over time, the
     * totals of execution time, executions and CPU time and the hardware metrics.
     */
    @Override
    public DBTimeComparisonReportData getTimeComparisonReportData(long dbId1, long dbId2, boolean isCluster, String timeRange1,
                                                                  String timeRange2, int topNum, long statId, String sqlId,
                                                                  boolean includeOther, int maxDataPointsPerMetric)
            throws ServerException {
        // The type of the first database labels the whole comparison.
        DatabaseBasicInfo info = databaseInfo(dbId1, isCluster);
        // Both halves use the same slice count, with zero or less meaning 120.
        int maxDataPoints = maxDataPointsPerMetric > 0 ? maxDataPointsPerMetric : DEFAULT_MAX_DATA_POINTS;
        // Each half is built on its own, with its own database id and range; isCluster applies to
        // both.
        DBReportData first = reportData(dbId1, isCluster, parseTimeRange(timeRange1), topNum, (int) statId, sqlId, includeOther,
                maxDataPoints);
        DBReportData second = reportData(dbId2, isCluster, parseTimeRange(timeRange2), topNum, (int) statId, sqlId, includeOther,
                maxDataPoints);
        // The top-level interval is that of the first range only; inside reportData, each half
        // slices its own range.
        TimeRange range = parseTimeRange(timeRange1).getTimeRange();
        DBTimeComparisonReportData data = new DBTimeComparisonReportData();
        data.setDbType(info.getType());
        data.setInterval(DbMonReportsDao.interval(range.getStartTime().getTime(), range.getEndTime().getTime(), maxDataPoints));
        data.setReportDataArray(new DBReportData[]{first, second});
        return data;
    }

    /**
     * The database server with the query statistics its type collects.
     */
    @Override
    public QueryStatViewData getQueryStatViewData(long id) throws ServerException {
        // Reuses the query list view of the single server (isCluster false) for the name, type and
        // statistic types.
        QueryListViewData listViewData = new DbMonitoringUiServiceImpl(serviceLocator).getQueryListViewData(id, false);
        QueryStatViewData viewData = new QueryStatViewData();
        viewData.setDbServerId(id);
        viewData.setDbServerName(listViewData.getDbServerName());
        viewData.setDbServerType(listViewData.getDbServerType());
        viewData.setQueryStatTypes(listViewData.getQueryStatTypes());
        return viewData;
    }

    /**
     * The database with the statistics its reports can be compared by.
     */
    @Override
    public TimeComparisonReportViewData getComparisonReportViewData(long id, boolean isCluster) throws ServerException {
        // Same source as getQueryStatViewData, but it honours isCluster; the statistic types
        // become the comparable metric names.
        QueryListViewData listViewData = new DbMonitoringUiServiceImpl(serviceLocator).getQueryListViewData(id, isCluster);
        TimeComparisonReportViewData viewData = new TimeComparisonReportViewData();
        viewData.setDbServerId(id);
        viewData.setDbServerName(listViewData.getDbServerName());
        viewData.setDbServerType(listViewData.getDbServerType());
        viewData.setMetricNames(listViewData.getQueryStatTypes());
        return viewData;
    }

    /**
     * The physical reads and writes and the redo size of the server, with the time spent in
     * executions, the calls per minute and the CPU, over the time range and rolled up.
     */
    @Override
    public DBOracleIOReportMetricData getOracleIOReportData(long dbServerId, long startTime, long endTime,
                                                            int maxDataPointsPerMetric) throws ServerException {
        // serverMetrics drops metrics without data, so any of the gets below may return null and
        // the matching setter then receives null.
        String[] names = {OracleMetrics.PHYSICAL_READS, OracleMetrics.PHYSICAL_WRITES, OracleMetrics.REDO_SIZE};
        // Two reads of the same names: one per time slice and one rolled up over the whole range.
        Map<String, MetricData> metrics = serverMetrics(dbServerId, names, false, startTime, endTime, maxDataPointsPerMetric);
        Map<String, MetricData> rolledUp = serverMetrics(dbServerId, names, true, startTime, endTime, maxDataPointsPerMetric);
        DBOracleIOReportMetricData data = new DBOracleIOReportMetricData();
        data.setTotalReads(metrics.get(OracleMetrics.PHYSICAL_READS));
        data.setTotalWrites(metrics.get(OracleMetrics.PHYSICAL_WRITES));
        data.setRedoSize(metrics.get(OracleMetrics.REDO_SIZE));
        data.setRolledUpTotalReads(rolledUp.get(OracleMetrics.PHYSICAL_READS));
        data.setRolledUpTotalWrites(rolledUp.get(OracleMetrics.PHYSICAL_WRITES));
        data.setRolledUpRedoSize(rolledUp.get(OracleMetrics.REDO_SIZE));
        return data;
    }

    /**
     * The reads, bytes read, writes, bytes written and IO stall of the server's data files, with
     * the time spent in executions, the calls per minute and the CPU, over the time range and
     * rolled up.
     */
    @Override
    public DBMSSqlIOReportMetricData getMSSqlIOReportData(long dbServerId, long startTime, long endTime,
                                                          int maxDataPointsPerMetric) throws ServerException {
        // CPU_METRIC joins the file IO and KPI metric names so the whole set is read in one call
        // per mode.
        String[] names = {FileIOMetrics.NUM_OF_READS, FileIOMetrics.NUM_OF_BYTES_READ, FileIOMetrics.NUM_OF_WRITES,
                FileIOMetrics.NUM_OF_BYTES_WRITTEN, FileIOMetrics.IO_STALL_READ_MS, DBKPIMetrics.TIME_SPENT_IN_EXECUTIONS,
                DBKPIMetrics.CALLS_PER_MIN, CPU_METRIC};
        Map<String, MetricData> metrics = serverMetrics(dbServerId, names, false, startTime, endTime, maxDataPointsPerMetric);
        Map<String, MetricData> rolledUp = serverMetrics(dbServerId, names, true, startTime, endTime, maxDataPointsPerMetric);
        DBMSSqlIOReportMetricData data = new DBMSSqlIOReportMetricData();
        data.setDataFileRead(metrics.get(FileIOMetrics.NUM_OF_READS));
        data.setDataFileKBSRead(metrics.get(FileIOMetrics.NUM_OF_BYTES_READ));
        data.setDataFileWrite(metrics.get(FileIOMetrics.NUM_OF_WRITES));
        data.setDataFileKBSWrite(metrics.get(FileIOMetrics.NUM_OF_BYTES_WRITTEN));
        data.setDataFileIOWait(metrics.get(FileIOMetrics.IO_STALL_READ_MS));
        data.setRolledUpDataFileRead(rolledUp.get(FileIOMetrics.NUM_OF_READS));
        data.setRolledUpDataFileKBSRead(rolledUp.get(FileIOMetrics.NUM_OF_BYTES_READ));
        data.setRolledUpDataFileWrite(rolledUp.get(FileIOMetrics.NUM_OF_WRITES));
        data.setRolledUpDataFileKBSWrite(rolledUp.get(FileIOMetrics.NUM_OF_BYTES_WRITTEN));
        data.setRolledUpDataFileIOWait(rolledUp.get(FileIOMetrics.IO_STALL_READ_MS));
        data.setTimeInDatabase(metrics.get(DBKPIMetrics.TIME_SPENT_IN_EXECUTIONS));
        data.setLoad(metrics.get(DBKPIMetrics.CALLS_PER_MIN));
        data.setCpu(metrics.get(CPU_METRIC));
        data.setRolledupTimeInDatabase(rolledUp.get(DBKPIMetrics.TIME_SPENT_IN_EXECUTIONS));
        data.setRolledupLoad(rolledUp.get(DBKPIMetrics.CALLS_PER_MIN));
        data.setRolledupCpu(rolledUp.get(CPU_METRIC));
        data.setFileNames();
        return data;
    }

    /**
     * Per database (schema) of the server, the latest commits, rollbacks, block reads and block
     * hits, with the time spent in executions, the calls per minute and the CPU, over the time
     * range and rolled up.
     */
    @Override
    public DBPostgresIOReportMetricData getPostgresIOReportData(long dbServerId, long startTime, long endTime,
                                                                int maxDataPointsPerMetric) throws Exception {
        // The KPI metrics are read for the server as a whole; the per-database metrics follow with
        // one read per schema.
        String[] kpiNames = {DBKPIMetrics.TIME_SPENT_IN_EXECUTIONS, DBKPIMetrics.CALLS_PER_MIN, CPU_METRIC};
        Map<String, MetricData> kpi = serverMetrics(dbServerId, kpiNames, false, startTime, endTime, maxDataPointsPerMetric);
        Map<String, MetricData> rolledUpKpi = serverMetrics(dbServerId, kpiNames, true, startTime, endTime, maxDataPointsPerMetric);
        DBPostgresIOReportMetricData data = new DBPostgresIOReportMetricData();
        data.setTimeInDatabase(kpi.get(DBKPIMetrics.TIME_SPENT_IN_EXECUTIONS));
        data.setLoad(kpi.get(DBKPIMetrics.CALLS_PER_MIN));
        data.setCpu(kpi.get(CPU_METRIC));
        data.setRolledupTimeInDatabase(rolledUpKpi.get(DBKPIMetrics.TIME_SPENT_IN_EXECUTIONS));
        data.setRolledupLoad(rolledUpKpi.get(DBKPIMetrics.CALLS_PER_MIN));
        data.setRolledupCpu(rolledUpKpi.get(CPU_METRIC));
        // Maps schema ids to database names; each id is used to build that schema's metric names.
        Map<Long, String> schemas = dao().getSchemas(serviceLocator.getCurrentAccountId(), dbServerId);
        for (Map.Entry<Long, String> schema : schemas.entrySet()) {
            // The order of these four names matters, because the puts below pick them by index.
            String[] names = {DBMetrics.getNonStandardMetricName(dbServerId, schema.getKey(), PostgreSQLMetrics.XACT_COMMIT),
                    DBMetrics.getNonStandardMetricName(dbServerId, schema.getKey(), PostgreSQLMetrics.XACT_ROLLBACK),
                    DBMetrics.getNonStandardMetricName(dbServerId, schema.getKey(), PostgreSQLMetrics.BLKS_READ),
                    DBMetrics.getNonStandardMetricName(dbServerId, schema.getKey(), PostgreSQLMetrics.BLKS_HIT)};
            // Only the per-slice read is made here. putLatest takes the last slice that has a
            // value, so a schema with no data for a metric leaves that value unset.
            Map<String, MetricData> metrics = serverMetrics(dbServerId, names, false, startTime, endTime, maxDataPointsPerMetric);
            String database = schema.getValue();
            putLatest(metrics.get(names[0]), value -> data.setXactCommit(database, value));
            putLatest(metrics.get(names[1]), value -> data.setXactRollback(database, value));
            putLatest(metrics.get(names[2]), value -> data.setBlkReads(database, value));
            putLatest(metrics.get(names[3]), value -> data.setBlkHits(database, value));
        }
        data.setDatabases();
        return data;
    }

    /**
     * The long term KPI (and hardware) graphs of the database, filtered to the days of the week and
     * hours of the day given (comma separated numbers), and to the metrics named in the body (a
     * JSON array), when it names any.
     */
    @Override
    public DBDashboardGraphData getLongTermReportData(long dbServerId, String timeRange, boolean isCluster, String dayFilter,
                                                      String hourFilter, String body, int maxDataPointsPerMetric)
            throws ServerException {
        TimeRangeSpecifier range = parseTimeRange(timeRange);
        // Days and hours arrive as comma separated numbers: "1, 3,5" becomes 1, 3 and 5, and a
        // null or blank filter gives an empty set.
        Set<Integer> days = numbers(dayFilter);
        Set<Integer> hours = numbers(hourFilter);
        // The JVM's default time zone is passed to the manager together with the day and hour
        // sets.
        DBDashboardGraphData data = isCluster
                ? dashboardManager().getDBClusterDashboardLongTermReportGraphData(dbServerId, range, days, hours, TimeZone.getDefault(),
                maxDataPointsPerMetric)
                : dashboardManager().getDBServerDashboardLongTermReportGraphData(dbServerId, range, days, hours, TimeZone.getDefault(),
                maxDataPointsPerMetric);
        // An empty or blank body keeps every metric.
        List<String> names = metricNames(body);
        if (!names.isEmpty()) {
            // retainAll on the key set views removes the other entries from the maps themselves,
            // both per slice and rolled up.
            data.getMetricDatas().keySet().retainAll(names);
            data.getRolledUpMetricDatas().keySet().retainAll(names);
        }
        return data;
    }

    /**
     * The size queries the sessions waited in the longest, with the time they waited in each wait
     * state (keyed by query id), and the wait states they waited in.
     */
    @Override
    public QueryWaitList getQueryWaitStateData(long dbServerId, boolean isCluster, String timerange, boolean groupQueries, int size)
            throws ServerException {
        TimeRange range = parseTimeRange(timerange).getTimeRange();
        long fromTime = range.getStartTime().getTime();
        long toTime = range.getEndTime().getTime();
        // size decides how many top queries are listed, and their ids limit the wait lookup.
        List<DBQueryListEntry> queries = topQueries(dbServerId, isCluster, fromTime, toTime, size);
        Map<Long, Map<String, Double>> waits = dao().getWaitTimeByQueryAndWaitState(serviceLocator.getCurrentAccountId(), dbServerId,
                isCluster, fromTime, toTime, ids(queries));
        // A TreeSet lists the wait states of all listed queries once each, in alphabetical order.
        Set<String> waitStates = new TreeSet<>();
        // Insertion order follows the top query order; the keys are the query ids as strings.
        Map<String, Map<String, Double>> byQuery = new LinkedHashMap<>();
        for (DBQueryListEntry query : queries) {
            // A listed query without waits gets an empty map rather than being left out.
            Map<String, Double> queryWaits = waits.getOrDefault(query.getId(), new LinkedHashMap<>());
            waitStates.addAll(queryWaits.keySet());
            byQuery.put(String.valueOf(query.getId()), queryWaits);
        }
        QueryWaitList list = new QueryWaitList();
        list.setQueries(queries.toArray(new DBQueryListEntry[queries.size()]));
        list.setWaitStates(waitStates.toArray(new String[waitStates.size()]));
        list.setWaitTimeByQuery(byQuery);
        return list;
    }

    /**
     * Builds one half of a comparison in three parts: the statistic report, the wait states and
     * the top queries by wait time. It then adds the hardware graphs, and each part gets its own
     * sorted timestamp list.
     */
    private DBReportData reportData(long dbId, boolean isCluster, TimeRangeSpecifier range, int topNum, int statId, String sqlId,
                                    boolean includeOther, int maxDataPoints) throws ServerException {
        // Each half resolves its own database, whose type decides how basic statistics are
        // counted.
        DatabaseBasicInfo info = databaseInfo(dbId, isCluster);
        long fromTime = range.getTimeRange().getStartTime().getTime();
        long toTime = range.getTimeRange().getEndTime().getTime();
        long interval = DbMonReportsDao.interval(fromTime, toTime, maxDataPoints);
        long accountId = serviceLocator.getCurrentAccountId();
        DBReportData data = new DBReportData();

        // With a sqlId, only the queries of exactly that hash code are read; without one, queryIds
        // stays null.
        Collection<Long> queryIds = sqlId == null || sqlId.isEmpty() ? null : dao().getQueryIds(accountId, sqlId, false);
        QueryStatReport statReport = queryStatReport(accountId, dbId, isCluster, fromTime, toTime, interval, queryIds, statId,
                info.getType(), topNum, sqlId, includeOther);
        data.setQueryStats(statReport.queryStats.toArray(new QueryStat[statReport.queryStats.size()]));
        data.setQueryStatsByTimeSliceMap(statReport.byQueryId);
        data.setQueryHashCodeToQueryStatsByTimeSliceMap(statReport.byHashCode);
        data.setSortedTimeStampForQueryStats(timestamps(statReport.byQueryId));
        data.setExecutionTime(statReport.totals.getElapsedTime());
        data.setNumExecutions(statReport.totals.getExecutions());
        data.setCpuTime(statReport.totals.getCpuTime());

        List<Slice> waitSlices = dao().getWaitTimeByWaitState(accountId, dbId, isCluster, fromTime, toTime, interval);
        // Unlike the wait report, every wait state is kept here, with no top cut.
        data.setWaitStateMap(toLongs(totals(waitSlices)));
        data.setWaitStateByTimeSliceMap(new HashMap<>(bySlice(waitSlices, null)));
        data.setSortedTimeStampForWaitState(timestamps(data.getWaitStateByTimeSliceMap()));

        // topNum limits both the statistic report and this wait time ranking.
        List<DBQueryListEntry> queries = topQueries(dbId, isCluster, fromTime, toTime, topNum);
        Map<String, TimestampDurationPair[]> byQuery = bySlice(dao().getWaitTimeByQuery(accountId, dbId, isCluster, fromTime, toTime,
                interval, ids(queries)), null);
        data.setTopQueryArray(queries.toArray(new DBQueryListEntry[queries.size()]));
        data.setTopQueryByTimeSliceMap(byQuery);
        data.setQueryHashCodeByTimeSliceMap(byHashCode(byQuery, hashCodes(queries)));
        data.setSortedTimeStampForTopQuery(timestamps(byQuery));

        DBDashboardGraphData hardware = isCluster
                ? dashboardManager().getDBClusterDashboardHardwareGraphData(dbId, false, -1L, range, maxDataPoints)
                : dashboardManager().getDBServerDashboardHardwareGraphData(dbId, false, -1L, range, maxDataPoints);
        data.setHardwareMetrics(hardware.getMetricDatas());
        // Counted as available only when the manager returned a non-empty metric map.
        data.setHardwareMetricsAvailable(hardware.getMetricDatas() != null && !hardware.getMetricDatas().isEmpty());
        return data;
    }

    /**
     * The queries of a statistic report, with the statistic per time slice by query id and by hash
     * code, and the totals of the basic statistics of all queries.
     */
    private static final class QueryStatReport {
        /**
         * The kept queries in rank order, followed by Other when it is added.
         */
        private final List<QueryStat> queryStats = new ArrayList<>();
        /**
         * The statistic per slice, keyed by the query id as a string.
         */
        private final Map<String, TimestampDurationPair[]> byQueryId = new LinkedHashMap<>();
        /**
         * The same arrays keyed by hash code, for the kept queries that have one.
         */
        private final Map<String, TimestampDurationPair[]> byHashCode = new LinkedHashMap<>();
        /**
         * Sums of executions, CPU time and elapsed time over every measured query, not just the
         * kept ones.
         */
        private final QueryStat totals = new QueryStat();
    }

    /**
     * Reads the measurements once and does the rest in memory. Per query it sums the chosen
     * statistic and the basic statistics, per query and slice it sums the chosen statistic, and
     * over all queries it sums each known statistic for the totals. It then ranks the queries,
     * keeps the top ones, fetches texts for those only and folds the rest into Other.
     */
    private QueryStatReport queryStatReport(long accountId, long dbId, boolean isCluster, long fromTime, long toTime, long interval,
                                            Collection<Long> queryIds, int statId, DBServerType type, int topNum, String sqlId,
                                            boolean includeOther) {
        QueryStatReport report = new QueryStatReport();
        List<QueryStatMeasurement> stats = dao().getQueryStats(accountId, dbId, isCluster, fromTime, toTime, queryIds);
        Map<Long, QueryStat> byQuery = new LinkedHashMap<>();
        Map<Long, Map<Long, Double>> sliceValues = new HashMap<>();
        Map<Integer, Long> totals = new HashMap<>();
        for (QueryStatMeasurement stat : stats) {
            // Every measured query gets an entry, even if none of its measurements carries statId,
            // so it still takes part in the ranking and in Other.
            QueryStat queryStat = byQuery.computeIfAbsent(stat.getQueryId(), id -> new QueryStat());
            Number value = stat.getValues().get(statId);
            if (value != null) {
                queryStat.setStatValue(queryStat.getStatValue() + value.longValue());
                // Rounds the timestamp down to the start of its slice: with fromTime 1000 and
                // interval 600, a sample at 2300 falls in the slice at 2200.
                long slice = fromTime + (stat.getTimestamp() - fromTime) / interval * interval;
                sliceValues.computeIfAbsent(stat.getQueryId(), id -> new LinkedHashMap<>()).merge(slice, value.doubleValue(), Double::sum);
            }
            for (Map.Entry<Integer, Number> entry : stat.getValues().entrySet()) {
                // Statistic ids that QueryStatType.valueOf maps to null are left out of the totals
                // and the basic stats; the ranked statistic above is not filtered this way.
                if (QueryStatType.valueOf(entry.getKey()) != null && entry.getValue() != null) {
                    // Values are truncated to long before they are summed.
                    totals.merge(entry.getKey(), entry.getValue().longValue(), Long::sum);
                    addBasicStat(queryStat, entry.getKey(), entry.getValue().longValue(), type);
                }
            }
        }
        // The totals become basic stats only after all sums are made, with one call per statistic
        // id.
        for (Map.Entry<Integer, Long> total : totals.entrySet()) {
            addBasicStat(report.totals, total.getKey(), total.getValue(), type);
        }
        List<Map.Entry<Long, QueryStat>> ranked = new ArrayList<>(byQuery.entrySet());
        // Largest statistic first; the sort is stable, so ties keep the order in which queries
        // first appeared in the measurements.
        ranked.sort((a, b) -> Long.compare(b.getValue().getStatValue(), a.getValue().getStatValue()));
        // A topNum of zero or less, or no more queries than topNum, keeps all of them.
        List<Map.Entry<Long, QueryStat>> kept = topNum > 0 && ranked.size() > topNum ? ranked.subList(0, topNum) : ranked;
        // Query texts are fetched for the kept ids only.
        Map<Long, QueryDetail> queries = dao().getQueries(accountId, idsOf(kept));
        QueryStat other = new QueryStat();
        other.setId(OTHER);
        other.setQueryName(OTHER);
        for (Map.Entry<Long, QueryStat> entry : ranked) {
            // kept is a view of ranked, so contains finds the very same entry objects.
            if (!kept.contains(entry)) {
                other.setStatValue(other.getStatValue() + entry.getValue().getStatValue());
                other.setExecutions(other.getExecutions() + entry.getValue().getExecutions());
                other.setCpuTime(other.getCpuTime() + entry.getValue().getCpuTime());
                other.setElapsedTime(other.getElapsedTime() + entry.getValue().getElapsedTime());
                continue;
            }
            QueryStat queryStat = entry.getValue();
            QueryDetail query = queries.get(entry.getKey());
            queryStat.setId(String.valueOf(entry.getKey()));
            // A kept query whose details the lookup lacks still appears, by id only, without hash
            // code, text or name.
            if (query != null) {
                queryStat.setQueryHashCode(query.getQueryHashCode());
                queryStat.setSqlText(query.getQueryText());
                queryStat.setQueryName(query.getDisplayName());
            }
            report.queryStats.add(queryStat);
            TimestampDurationPair[] pairs = pairs(sliceValues.get(entry.getKey()));
            report.byQueryId.put(queryStat.getId(), pairs);
            // Queries without a hash code appear only in the map keyed by id.
            if (queryStat.getQueryHashCode() != null) {
                report.byHashCode.put(queryStat.getQueryHashCode(), pairs);
            }
        }
        // Other is added only when it is asked for, no single query was requested, and queries
        // were actually cut.
        if (includeOther && (sqlId == null || sqlId.isEmpty()) && ranked.size() > kept.size()) {
            report.queryStats.add(other);
        }
        return report;
    }

    /**
     * Adds a basic statistic (executions, CPU time or elapsed time, as the server type counts them)
     * to what the query statistic holds.
     */
    private static void addBasicStat(QueryStat queryStat, int statId, long value, DBServerType type) {
        // Without a server type no basic statistic can be classified, so nothing is added.
        if (type == null) {
            return;
        }
        // setBasicStatValue decides on a scratch object which of executions, CPU time and elapsed
        // time the statistic feeds; all three of its fields are then added, so that mapping lives
        // in QueryStat alone.
        QueryStat single = new QueryStat();
        single.setBasicStatValue(statId, value, type);
        queryStat.setExecutions(queryStat.getExecutions() + single.getExecutions());
        queryStat.setCpuTime(queryStat.getCpuTime() + single.getCpuTime());
        queryStat.setElapsedTime(queryStat.getElapsedTime() + single.getElapsedTime());
    }

    /**
     * The top list comes from DbMonQueryStatsDao, and the times go both into the request and in as
     * separate arguments.
     */
    private List<DBQueryListEntry> topQueries(long dbId, boolean isCluster, long fromTime, long toTime, int size)
            throws ServerException {
        DBQueryListRequestData request = new DBQueryListRequestData();
        request.setDbServerId(dbId);
        request.setCluster(isCluster);
        request.setStartTime(fromTime);
        request.setEndTime(toTime);
        request.setSize(size);
        return new DbMonQueryStatsDao(serviceLocator.getDBI()).getQueries(serviceLocator.getCurrentAccountId(), request, fromTime,
                toTime, DBQueryListEntry::new);
    }

    /**
     * The metrics of the server (of its node in the database monitoring application), by the names
     * asked for; those without data are left out.
     */
    private Map<String, MetricData> serverMetrics(long dbServerId, String[] names, boolean rolledUp, long startTime, long endTime,
                                                  int maxDataPointsPerMetric) throws ServerException {
        // Takes a server id only, and throws when DbMonitoringUiServiceImpl finds no server for
        // it.
        DBServer server = new DbMonitoringUiServiceImpl(serviceLocator).getDBServerById(dbServerId);
        if (server == null) {
            throw new ServerException("No database server with id " + dbServerId);
        }
        // Metrics live under the server's node in the database monitoring application, so both the
        // application id and the node id are needed.
        long applicationId = serviceLocator.getApplicationManager().getDBMonitoringApplication().getId();
        Map<String, MetricData> metrics = serviceLocator.getDBServerMetricQueryManager().getMetricData(applicationId, names,
                new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, server.getNodeId()), rolledUp,
                new TimeRangeSpecifier(startTime, endTime), maxDataPointsPerMetric);
        Map<String, MetricData> withData = new HashMap<>();
        if (metrics != null) {
            for (Map.Entry<String, MetricData> metric : metrics.entrySet()) {
                // Entries that are null, or whose metric name equals METRIC DATA NOT FOUND, are
                // dropped, so callers get null from get for them.
                if (metric.getValue() != null && !"METRIC DATA NOT FOUND".equals(metric.getValue().getMetricName())) {
                    withData.put(metric.getKey(), metric.getValue());
                }
            }
        }
        return withData;
    }

    /**
     * Hands the value of the latest time slice of the metric that has one to put.
     */
    private static void putLatest(MetricData metric, Consumer<MetricValue> put) {
        // A null metric, or one without slices, puts nothing.
        MetricDataTimeslice[] slices = metric == null ? null : metric.getDataTimeslices();
        if (slices == null) {
            return;
        }
        // Scans backwards and stops at the first slice with a value, so trailing empty slices are
        // skipped.
        for (int i = slices.length - 1; i >= 0; i--) {
            if (slices[i] != null && slices[i].getMetricValue() != null) {
                put.accept(slices[i].getMetricValue());
                return;
            }
        }
    }

    private DatabaseBasicInfo databaseInfo(long id, boolean isCluster) throws ServerException {
        return new DbMonitoringUiServiceImpl(serviceLocator).getDatabaseInfo(id, isCluster);
    }

    private IDBDashboardManager dashboardManager() {
        return serviceLocator.getDBDashboardManager();
    }

    /**
     * A new data access object on each call; nothing is cached.
     */
    DbMonReportsDao dao() {
        return new DbMonReportsDao(serviceLocator.getDBI());
    }

    static TimeRangeSpecifier parseTimeRange(String timeRange) throws ServerException {
        // A null or empty range is an error here; any other string goes on to TimeRangeUtil.
        if (timeRange == null || timeRange.isEmpty()) {
            throw new ServerException("No time range given");
        }
        return TimeRangeUtil.getFixedTimeRangeSpecifierForUnknownDelimiter(timeRange);
    }

    /**
     * The sum of the values of each key, the largest first.
     */
    static Map<String, Double> totals(List<Slice> slices) {
        // Sums all slices of a key: slices A 2, A 3 and B 4 give A 5 and B 4.
        Map<String, Double> totals = new HashMap<>();
        for (Slice slice : slices) {
            totals.merge(slice.getKey(), slice.getValue(), Double::sum);
        }
        // A topNum of 0 keeps every key and only sorts them.
        return top(totals, 0);
    }

    /**
     * The topNum largest entries (all when topNum is not positive), the largest first.
     */
    static Map<String, Double> top(Map<String, Double> totals, int topNum) {
        List<Map.Entry<String, Double>> entries = new ArrayList<>(totals.entrySet());
        // Descending by value; since the sort is stable, ties keep the source map's iteration
        // order.
        entries.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        Map<String, Double> top = new LinkedHashMap<>();
        for (Map.Entry<String, Double> entry : entries) {
            // Stops once topNum entries are kept: totals A 5, B 9 and C 2 with topNum 2 keep B 9,
            // then A 5.
            if (topNum > 0 && top.size() >= topNum) {
                break;
            }
            top.put(entry.getKey(), entry.getValue());
        }
        return top;
    }

    /**
     * The values of each key (of the given keys, when keys is not null) per time slice, in time
     * order.
     */
    static Map<String, TimestampDurationPair[]> bySlice(List<Slice> slices, Set<String> keys) {
        Map<String, List<TimestampDurationPair>> byKey = new LinkedHashMap<>();
        for (Slice slice : slices) {
            // A null keys set keeps every key; otherwise only the given keys are kept, in the
            // order they first appear in the slices.
            if (keys == null || keys.contains(slice.getKey())) {
                byKey.computeIfAbsent(slice.getKey(), key -> new ArrayList<>()).add(new TimestampDurationPair(slice.getTime(),
                        slice.getValue()));
            }
        }
        Map<String, TimestampDurationPair[]> result = new LinkedHashMap<>();
        for (Map.Entry<String, List<TimestampDurationPair>> entry : byKey.entrySet()) {
            // Sorted per key, because the slices need not arrive in time order.
            entry.getValue().sort((a, b) -> Long.compare(a.getTimestamp(), b.getTimestamp()));
            result.put(entry.getKey(), entry.getValue().toArray(new TimestampDurationPair[entry.getValue().size()]));
        }
        return result;
    }

    private static Map<String, TimestampDurationPair[]> byHashCode(Map<String, TimestampDurationPair[]> byQueryId,
                                                                   Map<String, String> hashCodes) {
        Map<String, TimestampDurationPair[]> byHashCode = new LinkedHashMap<>();
        for (Map.Entry<String, TimestampDurationPair[]> entry : byQueryId.entrySet()) {
            // Ids without a hash code are dropped; if two ids share one, the later series replaces
            // the earlier.
            String hashCode = hashCodes.get(entry.getKey());
            if (hashCode != null) {
                byHashCode.put(hashCode, entry.getValue());
            }
        }
        return byHashCode;
    }

    private static Map<String, String> hashCodes(List<DBQueryListEntry> queries) {
        Map<String, String> hashCodes = new HashMap<>();
        for (DBQueryListEntry query : queries) {
            // Keyed by the query id in its string form.
            hashCodes.put(String.valueOf(query.getId()), query.getQueryHashCode());
        }
        return hashCodes;
    }

    private static TimestampDurationPair[] pairs(Map<Long, Double> values) {
        // A kept query that has no slice values, because none of its measurements carried the
        // statistic, gets an empty array.
        if (values == null) {
            return new TimestampDurationPair[0];
        }
        List<TimestampDurationPair> pairs = new ArrayList<>();
        for (Map.Entry<Long, Double> value : values.entrySet()) {
            pairs.add(new TimestampDurationPair(value.getKey(), value.getValue()));
        }
        // The per-slice map keeps measurement order, so the pairs are sorted by time here.
        pairs.sort((a, b) -> Long.compare(a.getTimestamp(), b.getTimestamp()));
        return pairs.toArray(new TimestampDurationPair[pairs.size()]);
    }

    private static long[] timestamps(Map<String, TimestampDurationPair[]> series) {
        // A TreeSet merges and sorts the times of all series: series at 10, 20 and at 20, 30 give
        // 10, 20, 30.
        Set<Long> times = new TreeSet<>();
        for (TimestampDurationPair[] pairs : series.values()) {
            for (TimestampDurationPair pair : pairs) {
                times.add(pair.getTimestamp());
            }
        }
        long[] sorted = new long[times.size()];
        int i = 0;
        for (Long time : times) {
            sorted[i++] = time;
        }
        return sorted;
    }

    private static HashMap<String, Long> toLongs(Map<String, Double> values) {
        // Declared as a HashMap but built as a LinkedHashMap so the largest-first order survives;
        // values are rounded to the nearest whole number, 2.5 becoming 3.
        HashMap<String, Long> longs = new LinkedHashMap<>();
        for (Map.Entry<String, Double> value : values.entrySet()) {
            longs.put(value.getKey(), Math.round(value.getValue()));
        }
        return longs;
    }

    private static List<Long> ids(List<DBQueryListEntry> queries) {
        List<Long> ids = new ArrayList<>();
        for (DBQueryListEntry query : queries) {
            ids.add(query.getId());
        }
        return ids;
    }

    private static List<Long> idsOf(List<Map.Entry<Long, QueryStat>> entries) {
        List<Long> ids = new ArrayList<>();
        for (Map.Entry<Long, QueryStat> entry : entries) {
            ids.add(entry.getKey());
        }
        return ids;
    }

    /**
     * The numbers of a comma separated list; an empty set for none.
     */
    static Set<Integer> numbers(String list) {
        // A LinkedHashSet drops duplicates and keeps the first-seen order.
        Set<Integer> numbers = new LinkedHashSet<>();
        if (list != null) {
            for (String number : list.split(",")) {
                // Blank pieces, as in "1,,2", are skipped; any other piece that is not an integer
                // makes Integer.valueOf throw NumberFormatException.
                if (!number.trim().isEmpty()) {
                    numbers.add(Integer.valueOf(number.trim()));
                }
            }
        }
        return numbers;
    }

    /**
     * The metric names of a JSON array of names; none for an empty body.
     */
    private static List<String> metricNames(String body) throws ServerException {
        if (body == null || body.trim().isEmpty()) {
            return Collections.emptyList();
        }
        try {
            // Jackson reads the body as a string array; its parse failures are IOExceptions and
            // become a ServerException that quotes the body.
            return Arrays.asList(new ObjectMapper().readValue(body, String[].class));
        } catch (IOException e) {
            throw new ServerException("The body is not a JSON array of metric names: " + body, e);
        }
    }
}
