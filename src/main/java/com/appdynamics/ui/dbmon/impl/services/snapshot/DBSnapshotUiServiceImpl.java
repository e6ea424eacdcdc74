package com.appdynamics.ui.dbmon.impl.services.snapshot;

import com.appdynamics.ui.api.dbmon.dto.BTQueryListEntry;
import com.appdynamics.ui.api.dbmon.dto.BTQueryListRequest;
import com.appdynamics.ui.api.dbmon.dto.DBBTActivityReportData;
import com.appdynamics.ui.api.dbmon.dto.DBNodeTierAppEntry;
import com.appdynamics.ui.api.dbmon.dto.DBQueryDetailRequestParams;
import com.appdynamics.ui.api.dbmon.dto.DBQueryDetailsBTData;
import com.appdynamics.ui.api.dbmon.dto.DBQueryListEntry;
import com.appdynamics.ui.api.dbmon.dto.DBQueryListRequestData;
import com.appdynamics.ui.api.dbmon.dto.DBRequestData;
import com.appdynamics.ui.api.dbmon.dto.DatabaseBasicInfo;
import com.appdynamics.ui.api.dbmon.dto.QueryDetail;
import com.appdynamics.ui.api.dbmon.dto.TimestampDurationPair;
import com.appdynamics.ui.api.dbmon.services.snapshot.DBSnapshotUiService;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceLocator;
import com.appdynamics.ui.dbmon.impl.DbMonitoringUiServiceImpl;
import com.appdynamics.ui.dbmon.impl.util.DbMonReportsDao;
import com.appdynamics.ui.dbmon.impl.util.DbMonReportsDao.Slice;
import com.appdynamics.ui.dbmon.impl.util.DbMonSnapshotDao;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The business transactions whose snapshots ran queries on a database server, or on the servers of
 * a collector, through the backends mapped to them, and the queries a business transaction ran:
 * from the snapshot queries the agents correlated and the wait samples of those snapshots.
 */
public class DBSnapshotUiServiceImpl implements DBSnapshotUiService {

    /**
     * The number of time slices of the activity report.
     */
    static final int MAX_DATA_POINTS = 120;

    private final DbMonUiServiceLocator serviceLocator;

    @Inject
    public DBSnapshotUiServiceImpl(DbMonUiServiceLocator serviceLocator) {
        this.serviceLocator = serviceLocator;
    }

    /**
     * The topNum business transactions that ran the most queries on the database, each with the
     * queries it ran per time slice.
     */
    @Override
    public DBBTActivityReportData getBTActivityReportData(long dbId, boolean isCluster, String timeRange, int topNum)
            throws ServerException {
        DatabaseBasicInfo info = new DbMonitoringUiServiceImpl(serviceLocator).getDatabaseInfo(dbId, isCluster);
        TimeRange range = parse(timeRange).getTimeRange();
        long fromTime = range.getStartTime().getTime();
        long toTime = range.getEndTime().getTime();
        long interval = DbMonReportsDao.interval(fromTime, toTime, MAX_DATA_POINTS);
        long accountId = serviceLocator.getCurrentAccountId();
        DbMonSnapshotDao dao = dao();
        List<DBQueryListEntry> bts = dao.getBusinessTransactions(accountId, dbId, isCluster, fromTime, toTime, topNum);
        List<Long> btIds = new ArrayList<>();
        for (DBQueryListEntry bt : bts) {
            btIds.add(bt.getId());
        }
        Map<String, List<TimestampDurationPair>> bySlice = new LinkedHashMap<>();
        for (Slice slice : dao.getBusinessTransactionSlices(accountId, dbId, isCluster, fromTime, toTime, interval, btIds)) {
            bySlice.computeIfAbsent(slice.getKey(), key -> new ArrayList<>()).add(new TimestampDurationPair(slice.getTime(),
                    slice.getValue()));
        }
        Map<String, TimestampDurationPair[]> btByTimeSlice = new LinkedHashMap<>();
        for (Map.Entry<String, List<TimestampDurationPair>> bt : bySlice.entrySet()) {
            btByTimeSlice.put(bt.getKey(), bt.getValue().toArray(new TimestampDurationPair[bt.getValue().size()]));
        }
        DBBTActivityReportData data = new DBBTActivityReportData();
        data.setDbType(info.getType());
        data.setInterval(interval);
        data.setBtList(bts.toArray(new DBQueryListEntry[bts.size()]));
        data.setBtByTimeSliceMap(btByTimeSlice);
        return data;
    }

    /**
     * The business transactions that ran queries on the database of the request in its time range,
     * the most queries first (at most the request's size, when it gives one).
     */
    @Override
    public DBQueryListEntry[] getBTListViewData(DBQueryListRequestData dbQueryListRequestData) throws ServerException {
        TimeRange range = timeRange(dbQueryListRequestData);
        List<DBQueryListEntry> bts = dao().getBusinessTransactions(serviceLocator.getCurrentAccountId(),
                dbQueryListRequestData.getDbServerId(), dbQueryListRequestData.isCluster(), range.getStartTime().getTime(),
                range.getEndTime().getTime(), dbQueryListRequestData.getSize());
        return bts.toArray(new DBQueryListEntry[bts.size()]);
    }

    /**
     * The business transactions, and the nodes, tiers and applications, of the snapshots whose
     * sessions waited in the query (the queries of its group) in the time range, with the query's
     * text (the texts of the group's queries).
     */
    @Override
    public DBQueryDetailsBTData getQueryDetailsExecutingBTs(DBQueryDetailRequestParams dbQueryDetailsRequestData)
            throws ServerException {
        DBQueryDetailRequestParams request = dbQueryDetailsRequestData;
        if (request.queryHashCode == null) {
            throw new ServerException("No query hash code given");
        }
        long accountId = serviceLocator.getCurrentAccountId();
        DbMonReportsDao reportsDao = new DbMonReportsDao(serviceLocator.getDBI());
        List<Long> queryIds = reportsDao.getQueryIds(accountId, request.queryHashCode, request.groupQueries);
        if (queryIds.isEmpty()) {
            throw new ServerException("No query with hash code " + request.queryHashCode);
        }
        DbMonSnapshotDao dao = dao();
        List<DBQueryListEntry> bts = DbMonSnapshotDao.entries(dao.getCorrelations(accountId, request.dbServerId, request.isCluster,
                request.startTime, request.endTime, queryIds, false), "bt_id", "name");
        List<DBNodeTierAppEntry> nodes = new ArrayList<>();
        for (Map<String, Object> row : dao.getCorrelations(accountId, request.dbServerId, request.isCluster, request.startTime,
                request.endTime, queryIds, true)) {
            nodes.add(DbMonSnapshotDao.toNodeTierApp(row));
        }
        DBQueryDetailsBTData data = new DBQueryDetailsBTData();
        if (request.groupQueries) {
            DatabaseBasicInfo info = new DbMonitoringUiServiceImpl(serviceLocator).getDatabaseInfo(request.dbServerId, request.isCluster);
            data.setGroupedQueryText(String.join("\n", serviceLocator.getDBMonService().sqlQueryStore()
                    .getGroupedQueryTextById(DBMonServiceUtil.controllerToDBMon(info.getType()), queryIds.get(0))));
        } else {
            QueryDetail query = reportsDao.getQueries(accountId, queryIds).get(queryIds.get(0));
            data.setGroupedQueryText(query == null ? null : query.getQueryText());
        }
        data.setBtList(bts.toArray(new DBQueryListEntry[bts.size()]));
        data.setNodeTierAppEntries(nodes.toArray(new DBNodeTierAppEntry[nodes.size()]));
        return data;
    }

    /**
     * The queries the snapshots of the business transaction ran in the time range (on the database
     * of the request, when it names one), with the database and the backend they went to.
     */
    @Override
    public BTQueryListEntry[] getQueriesExecutedByBT(BTQueryListRequest btQueryListRequest) throws ServerException {
        TimeRange range = timeRange(btQueryListRequest);
        List<BTQueryListEntry> queries = dao().getQueriesOfBusinessTransaction(serviceLocator.getCurrentAccountId(),
                btQueryListRequest.getBtId(), btQueryListRequest.getDbServerId(), btQueryListRequest.isCluster(),
                range.getStartTime().getTime(), range.getEndTime().getTime(), btQueryListRequest.getSize());
        return queries.toArray(new BTQueryListEntry[queries.size()]);
    }

    /**
     * The request's start and end time when it gives them, its time range otherwise.
     */
    private static TimeRange timeRange(DBRequestData request) throws ServerException {
        if (request.getEndTime() > request.getStartTime()) {
            return new TimeRangeSpecifier(request.getStartTime(), request.getEndTime()).getTimeRange();
        }
        return parse(request.getTimeRange()).getTimeRange();
    }

    private static TimeRangeSpecifier parse(String timeRange) throws ServerException {
        if (timeRange == null || timeRange.isEmpty()) {
            throw new ServerException("No time range given");
        }
        return TimeRangeUtil.getFixedTimeRangeSpecifierForUnknownDelimiter(timeRange);
    }

    private DbMonSnapshotDao dao() {
        return new DbMonSnapshotDao(serviceLocator.getDBI());
    }
}
