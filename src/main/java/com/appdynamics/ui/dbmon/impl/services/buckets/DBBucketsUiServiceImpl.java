/*
 * Serves the bucket views of database monitoring by reading rows of bucket statistics from a
 * report DAO for the current account, either for one database server or for the servers of a
 * collector, within a named time range. getBucketStats keeps one set of values per bucket.
 * getbucketStatsReportData averages one bucket's samples per statistic into time slices of equal
 * width. Both methods resolve the range through the same helper, which rejects a missing name, and
 * each opens a new DAO on the locator's DBI.
 */
package com.appdynamics.ui.dbmon.impl.services.buckets;

import com.appdynamics.ui.api.dbmon.dto.DBBucketInfo;
import com.appdynamics.ui.api.dbmon.dto.DBBucketStatReportData;
import com.appdynamics.ui.api.dbmon.dto.DBBucketStatsData;
import com.appdynamics.ui.api.dbmon.dto.TimeStampValuePair;
import com.appdynamics.ui.api.dbmon.services.buckets.DBBucketsUiService;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceLocator;
import com.appdynamics.ui.dbmon.impl.util.DbMonReportsDao;
import com.appdynamics.ui.dbmon.impl.util.DbMonReportsDao.BucketStat;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The buckets (Couchbase) of a database server, or of the servers of a collector, with the
 * statistics their collectors sampled in a time range (table dbmon_bucket_stat).
 */
public class DBBucketsUiServiceImpl implements DBBucketsUiService {

    /**
     * The number of time slices of a bucket report.
     */
    static final int MAX_DATA_POINTS = 120;

    private final DbMonUiServiceLocator serviceLocator;

    @Inject
    public DBBucketsUiServiceImpl(DbMonUiServiceLocator serviceLocator) {
        this.serviceLocator = serviceLocator;
    }

    /**
     * Each bucket sampled in the time range with the values of its latest sample, by statistic id.
     */
    @Override
    public DBBucketStatsData getBucketStats(long dbId, boolean isCluster, String timeRangeName) throws ServerException {
        TimeRange range = timeRange(timeRangeName);
        // Keyed and ordered by bucket id. If the DAO returns several rows for one bucket, the
        // values of the last row read replace the earlier ones, while the bucket keeps the
        // position of its first row.
        Map<Long, DBBucketInfo> buckets = new LinkedHashMap<>();
        for (BucketStat stat : dao().getBucketStats(serviceLocator.getCurrentAccountId(), dbId, isCluster,
                range.getStartTime().getTime(), range.getEndTime().getTime(), null)) {
            // Sorted by statistic id. The DAO's integer ids are widened to long and each value is
            // converted to a double.
            Map<Long, Double> values = new TreeMap<>();
            for (Map.Entry<Integer, Number> value : stat.getValues().entrySet()) {
                values.put(value.getKey().longValue(), value.getValue().doubleValue());
            }
            buckets.put(stat.getBucketId(), new DBBucketInfo(stat.getBucketId(), stat.getBucketName(), values));
        }
        return new DBBucketStatsData(new ArrayList<>(buckets.values()));
    }

    /**
     * Per statistic of the bucket, the average of its samples in each time slice of the range.
     */
    @Override
    public DBBucketStatReportData getbucketStatsReportData(long dbId, boolean isCluster, String timeRangeName, long bucketId)
            throws ServerException {
        TimeRange range = timeRange(timeRangeName);
        long fromTime = range.getStartTime().getTime();
        long toTime = range.getEndTime().getTime();
        // The slice width comes from the DAO for this range and MAX_DATA_POINTS. Each slice key
        // computed below lies a whole number of widths past fromTime.
        long interval = DbMonReportsDao.interval(fromTime, toTime, MAX_DATA_POINTS);
        DBBucketStatReportData data = new DBBucketStatReportData();
        data.setBucketId(bucketId);
        data.setInterval(interval);
        // Maps statistic id to slice start to a pair of running sum and sample count. Both levels
        // are sorted, so the result lists statistics and slices in ascending order.
        Map<Long, Map<Long, double[]>> sums = new TreeMap<>();
        for (BucketStat stat : dao().getBucketStats(serviceLocator.getCurrentAccountId(), dbId, isCluster, fromTime, toTime, bucketId)) {
            // Set from every row, so the last row's name wins. With no rows the name stays unset.
            data.setBucketName(stat.getBucketName());
            // Rounds the sample's offset from the range start down to a slice boundary. For
            // example, fromTime 1000, interval 60 and time 1130 give 130 / 60 = 2, so the slice is
            // 1000 + 120 = 1120.
            long slice = fromTime + (stat.getTime() - fromTime) / interval * interval;
            for (Map.Entry<Integer, Number> value : stat.getValues().entrySet()) {
                double[] sum = sums.computeIfAbsent(value.getKey().longValue(), id -> new TreeMap<>())
                        .computeIfAbsent(slice, time -> new double[2]);
                // Index 0 holds the sum of the samples and index 1 holds how many samples were
                // added to the slice.
                sum[0] += value.getValue().doubleValue();
                sum[1]++;
            }
        }
        Map<Long, TimeStampValuePair[]> byStat = new LinkedHashMap<>();
        for (Map.Entry<Long, Map<Long, double[]>> stat : sums.entrySet()) {
            List<TimeStampValuePair> pairs = new ArrayList<>();
            for (Map.Entry<Long, double[]> slice : stat.getValue().entrySet()) {
                // The count is at least one, because an array is created only when a sample is
                // added. Slices that got no sample produce no pair at all.
                pairs.add(new TimeStampValuePair(slice.getKey(), slice.getValue()[0] / slice.getValue()[1]));
            }
            byStat.put(stat.getKey(), pairs.toArray(new TimeStampValuePair[pairs.size()]));
        }
        data.setStatIndexByTimeSliceMap(byStat);
        return data;
    }

    private static TimeRange timeRange(String timeRangeName) throws ServerException {
        // A null or empty name is rejected with a ServerException before any parsing is tried.
        if (timeRangeName == null || timeRangeName.isEmpty()) {
            throw new ServerException("No time range given");
        }
        return TimeRangeUtil.getFixedTimeRangeSpecifierForUnknownDelimiter(timeRangeName).getTimeRange();
    }

    private DbMonReportsDao dao() {
        // A new DAO is built on the locator's DBI for every call.
        return new DbMonReportsDao(serviceLocator.getDBI());
    }
}
