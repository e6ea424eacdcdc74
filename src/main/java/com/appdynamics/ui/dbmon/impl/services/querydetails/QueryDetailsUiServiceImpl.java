/*
 * Builds the query details pages from the reports data access object, which dao creates afresh on
 * each use over the locator's database handle. queryIds resolves the request's hash code to query
 * ids, and those ids drive everything. getQueryDetailsById combines wait times, executions and
 * query texts into one detail or a group total. The per-type stats methods turn the measurements
 * into one graph series per statistic through series, and getBlockerData lists the blocking
 * sessions. The database type and name come from a DbMonitoringUiServiceImpl built on each call.
 */
package com.appdynamics.ui.dbmon.impl.services.querydetails;

import com.appdynamics.dbmon.api.dtos.QueryStatMeasurement;
import com.appdynamics.dbmon.api.dtos.QueryStatType;
import com.appdynamics.ui.api.dbmon.dto.CouchbaseQueryStats;
import com.appdynamics.ui.api.dbmon.dto.DB2QueryStats;
import com.appdynamics.ui.api.dbmon.dto.DBQueryDetailRequestParams;
import com.appdynamics.ui.api.dbmon.dto.DatabaseBasicInfo;
import com.appdynamics.ui.api.dbmon.dto.MSSqlQueryStats;
import com.appdynamics.ui.api.dbmon.dto.OracleQueryStats;
import com.appdynamics.ui.api.dbmon.dto.PostgreSQLQueryStats;
import com.appdynamics.ui.api.dbmon.dto.QueryDetail;
import com.appdynamics.ui.api.dbmon.dto.query.QueryBlockData;
import com.appdynamics.ui.api.dbmon.dto.query.QueryDetailsData;
import com.appdynamics.ui.api.dbmon.dto.query.QueryDetailsMetadata;
import com.appdynamics.ui.api.dbmon.services.QueryDetailsUiService;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceLocator;
import com.appdynamics.ui.dbmon.impl.DbMonitoringUiServiceImpl;
import com.appdynamics.ui.dbmon.impl.util.DbMonQueryStatsDao;
import com.appdynamics.ui.dbmon.impl.util.DbMonReportsDao;
import com.fenvetra.ee.controller.api.dto.GraphPoint;
import com.fenvetra.ee.controller.api.dto.GraphSeriesData;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The details of one query (its hash code), or of the queries of one group when the request
 * groups queries, on a database server or on the servers of a collector, in a time range: the time
 * sessions waited in it and its share of all waits, its executions, its statistics over time as
 * the server type counts them, and the sessions that blocked it; all from the measurements the
 * collectors wrote.
 */
public class QueryDetailsUiServiceImpl implements QueryDetailsUiService {

    /**
     * The server types whose collectors report the execution plans of the queries (plan hash values
     * or plan handles).
     */
    static final Set<DBServerType> EXECUTION_PLAN_TYPES = EnumSet.of(DBServerType.ORACLE, DBServerType.MSSQL, DBServerType.SQLAZURE);

    /**
     * Supplies the account id, the database handle and the store lookups for every call.
     */
    private final DbMonUiServiceLocator serviceLocator;

    @Inject
    public QueryDetailsUiServiceImpl(DbMonUiServiceLocator serviceLocator) {
        this.serviceLocator = serviceLocator;
    }

    /**
     * The query with its wait time, executions and share of the wait time of all queries; for a
     * group, the group's totals with one sub query detail per query of the group.
     */
    @Override
    public QueryDetailsData getQueryDetailsById(DBQueryDetailRequestParams requestParams) throws ServerException {
        // Resolves the server or collector first; its type later decides whether execution plans
        // are offered.
        DatabaseBasicInfo info = new DbMonitoringUiServiceImpl(serviceLocator).getDatabaseInfo(requestParams.dbServerId,
                requestParams.isCluster);
        long accountId = serviceLocator.getCurrentAccountId();
        // Throws before any data is read when the hash code is missing or matches no query.
        List<Long> queryIds = queryIds(accountId, requestParams);
        DbMonReportsDao dao = dao();
        // Wait times are read for every query of the database in the range, not only the requested
        // ones, so totalWait is the wait of all queries and each weight becomes a share of it.
        Map<Long, Double> waits = dao.getWaitTimeByQueryId(accountId, requestParams.dbServerId, requestParams.isCluster,
                requestParams.startTime, requestParams.endTime);
        double totalWait = 0;
        for (double wait : waits.values()) {
            totalWait += wait;
        }
        // Each measurement contributes its execution count through DbMonQueryStatsDao.executions,
        // summed per query id.
        Map<Long, Long> executions = new TreeMap<>();
        for (QueryStatMeasurement stat : dao.getQueryStats(accountId, requestParams.dbServerId, requestParams.isCluster,
                requestParams.startTime, requestParams.endTime, queryIds)) {
            executions.merge(stat.getQueryId(), DbMonQueryStatsDao.executions(stat), Long::sum);
        }
        // Copied into a list because the group path indexes it and turns it into an array.
        List<QueryDetail> details = new ArrayList<>(dao.getQueries(accountId, queryIds).values());
        for (QueryDetail detail : details) {
            // A query with no waits or no measurements in the range gets 0 rather than nothing.
            detail.setDuration(waits.getOrDefault(detail.getQueryId(), 0d));
            detail.setHits(executions.getOrDefault(detail.getQueryId(), 0L));
            // The weight is a percentage of all waits: 30 of a 120 total gives 25. A zero total
            // gives weight 0 instead of a division by zero.
            detail.setWeight(totalWait > 0 ? detail.getDuration() * 100 / totalWait : 0);
        }
        QueryDetailsData data = new QueryDetailsData();
        data.setExecutionPlanSupported(EXECUTION_PLAN_TYPES.contains(info.getType()));
        // The group takes its id, text and display name from the first query in the order the
        // getQueries map gives, and its hash code from the request. Duration, hits and weight are
        // sums, so queries with weights 10 and 15 make a group of 25.
        if (requestParams.groupQueries) {
            QueryDetail group = new QueryDetail();
            group.setQueryId(details.get(0).getQueryId());
            group.setQueryHashCode(requestParams.queryHashCode);
            group.setQueryText(details.get(0).getQueryText());
            group.setDisplayName(details.get(0).getDisplayName());
            for (QueryDetail detail : details) {
                group.setDuration(group.getDuration() + detail.getDuration());
                group.setHits(group.getHits() + detail.getHits());
                group.setWeight(group.getWeight() + detail.getWeight());
            }
            data.setQueryDetail(group);
            data.setBatchQuery(true);
            data.setSubQueryDetails(details.toArray(new QueryDetail[details.size()]));
        } else {
            data.setQueryDetail(details.get(0));
        }
        return data;
    }

    @Override
    public QueryDetailsMetadata getQueryDetailsMetaData(long dbServerId, boolean isCluster) throws ServerException {
        DatabaseBasicInfo info = new DbMonitoringUiServiceImpl(serviceLocator).getDatabaseInfo(dbServerId, isCluster);
        QueryDetailsMetadata metadata = new QueryDetailsMetadata();
        metadata.databaseType = info.getType();
        metadata.databaseName = info.getName();
        return metadata;
    }

    /**
     * Each stats method reads the measurements once and builds one series per statistic type from
     * that list; which types are read depends only on the method called, not on the database's
     * type.
     */
    @Override
    public CouchbaseQueryStats getCouchbaseQueryStats(DBQueryDetailRequestParams data) throws ServerException {
        List<QueryStatMeasurement> stats = queryStats(data);
        CouchbaseQueryStats queryStats = new CouchbaseQueryStats();
        queryStats.setExecutions(series(stats, QueryStatType.COUCHBASE_EXECUTIONS, data));
        queryStats.setElapsedTime(series(stats, QueryStatType.COUCHBASE_ELAPSED_TIME, data));
        return queryStats;
    }

    @Override
    public OracleQueryStats getOracleQueryStats(DBQueryDetailRequestParams data) throws ServerException {
        List<QueryStatMeasurement> stats = queryStats(data);
        OracleQueryStats queryStats = new OracleQueryStats();
        queryStats.setExecutions(series(stats, QueryStatType.EXECUTIONS, data));
        queryStats.setCpuTime(series(stats, QueryStatType.CPU_TIME, data));
        queryStats.setElapsedTime(series(stats, QueryStatType.ELAPSED_TIME, data));
        queryStats.setDiskReads(series(stats, QueryStatType.DISK_READS, data));
        queryStats.setBufferGets(series(stats, QueryStatType.BUFFER_GETS, data));
        return queryStats;
    }

    @Override
    public DB2QueryStats getDB2QueryStats(DBQueryDetailRequestParams data) throws ServerException {
        List<QueryStatMeasurement> stats = queryStats(data);
        DB2QueryStats queryStats = new DB2QueryStats();
        queryStats.setExecutions(series(stats, QueryStatType.NUM_EXECUTIONS, data));
        queryStats.setCpuTime(series(stats, QueryStatType.TOTAL_USR_CPU_TIME, data));
        queryStats.setElapsedTime(series(stats, QueryStatType.TOTAL_EXEC_TIME, data));
        queryStats.setSorts(series(stats, QueryStatType.STMT_SORTS, data));
        queryStats.setRowsRead(series(stats, QueryStatType.ROWS_READ, data));
        queryStats.setRowsWritten(series(stats, QueryStatType.ROWS_WRITTEN, data));
        return queryStats;
    }

    @Override
    public MSSqlQueryStats getMSSqlQueryStats(DBQueryDetailRequestParams data) throws ServerException {
        List<QueryStatMeasurement> stats = queryStats(data);
        MSSqlQueryStats queryStats = new MSSqlQueryStats();
        queryStats.setExecutions(series(stats, QueryStatType.EXECUTION_COUNT, data));
        queryStats.setElapsedTime(series(stats, QueryStatType.TOTAL_ELAPSED_TIME, data));
        queryStats.setCpuTime(series(stats, QueryStatType.TOTAL_WORKER_TIME, data));
        queryStats.setPhysicalReads(series(stats, QueryStatType.TOTAL_PHYSICAL_READS, data));
        queryStats.setLogicalReads(series(stats, QueryStatType.TOTAL_LOGICAL_READS, data));
        queryStats.setLogicalWrites(series(stats, QueryStatType.TOTAL_LOGICAL_WRITES, data));
        return queryStats;
    }

    @Override
    public PostgreSQLQueryStats getPostgreSQLQueryStats(DBQueryDetailRequestParams data) throws ServerException {
        List<QueryStatMeasurement> stats = queryStats(data);
        PostgreSQLQueryStats queryStats = new PostgreSQLQueryStats();
        queryStats.setExecutions(series(stats, QueryStatType.CALLS, data));
        queryStats.setElapsedTime(series(stats, QueryStatType.TOTAL_TIME, data));
        queryStats.setSharedBlockHit(series(stats, QueryStatType.SHARED_BLKS_HIT, data));
        queryStats.setSharedBlockRead(series(stats, QueryStatType.SHARED_BLKS_READ, data));
        queryStats.setSharedBlockWritten(series(stats, QueryStatType.SHARED_BLKS_WRITTEN, data));
        return queryStats;
    }

    /**
     * The sessions that blocked the query (the queries of the hash code) in the time range.
     */
    @Override
    public QueryBlockData[] getBlockerData(long dbId, boolean isCluster, String timerange, String queryHashCode)
            throws ServerException {
        if (timerange == null || timerange.isEmpty()) {
            throw new ServerException("No time range given");
        }
        if (queryHashCode == null) {
            throw new ServerException("No query hash code given");
        }
        // The range string is parsed here directly, while the other methods take start and end
        // times from the request.
        TimeRange range = TimeRangeUtil.getFixedTimeRangeSpecifierForUnknownDelimiter(timerange).getTimeRange();
        long accountId = serviceLocator.getCurrentAccountId();
        DbMonReportsDao dao = dao();
        // Only the queries of exactly this hash code are used, never its group, because
        // getQueryIds gets false.
        List<QueryBlockData> blockers = dao.getBlockers(accountId, dbId, isCluster, range.getStartTime().getTime(),
                range.getEndTime().getTime(), dao.getQueryIds(accountId, queryHashCode, false));
        return blockers.toArray(new QueryBlockData[blockers.size()]);
    }

    /**
     * Resolves the query ids on every call, so each stats method costs an id lookup plus a
     * measurement read.
     */
    private List<QueryStatMeasurement> queryStats(DBQueryDetailRequestParams data) throws ServerException {
        long accountId = serviceLocator.getCurrentAccountId();
        return dao().getQueryStats(accountId, data.dbServerId, data.isCluster, data.startTime, data.endTime, queryIds(accountId, data));
    }

    /**
     * The queries of the request's hash code (of its group, when it groups queries); a hash code no
     * query has is an error.
     */
    private List<Long> queryIds(long accountId, DBQueryDetailRequestParams data) throws ServerException {
        // Checked here so that no path reaches the data access object with a null hash code.
        if (data.queryHashCode == null) {
            throw new ServerException("No query hash code given");
        }
        List<Long> ids = dao().getQueryIds(accountId, data.queryHashCode, data.groupQueries);
        // An unknown hash code is an error rather than an empty result, so later steps can rely on
        // at least one id.
        if (ids.isEmpty()) {
            throw new ServerException("No query with hash code " + data.queryHashCode);
        }
        return ids;
    }

    /**
     * The statistic of the queries over time: the sum of the samples of each time, or, rolled up,
     * one point at the start time with the sum of all samples.
     */
    static GraphSeriesData series(List<QueryStatMeasurement> stats, QueryStatType type, DBQueryDetailRequestParams data) {
        // A TreeMap keeps the points in time order, whatever order the measurements come in.
        Map<Long, Double> byTime = new TreeMap<>();
        for (QueryStatMeasurement stat : stats) {
            // The statistic is looked up by type.id(); measurements without it are skipped rather
            // than counted as zero.
            Number value = stat.getValues().get(type.id());
            if (value != null) {
                // When rolled up, every sample lands on startTime: samples of 5 at one time and 3
                // at another give the single point (startTime, 8). Otherwise samples that share a
                // timestamp, for instance from several queries of a group, are summed.
                byTime.merge(data.rolledUp ? data.startTime : stat.getTimestamp(), value.doubleValue(), Double::sum);
            }
        }
        List<GraphPoint> points = new ArrayList<>();
        for (Map.Entry<Long, Double> point : byTime.entrySet()) {
            // The value is passed first and the timestamp second.
            points.add(new GraphPoint(point.getValue(), point.getKey()));
        }
        GraphSeriesData series = new GraphSeriesData();
        // Both names are the enum constant's name, so the series is labelled by its statistic
        // type.
        series.setName(type.name());
        series.setLogicalMetricName(type.name());
        series.setData(points.toArray(new GraphPoint[points.size()]));
        return series;
    }

    /**
     * A new data access object on each call over the locator's database handle; nothing is cached
     * between calls.
     */
    DbMonReportsDao dao() {
        return new DbMonReportsDao(serviceLocator.getDBI());
    }
}
