/*
 * Builds per-job trend and summary data for synthetic job lists by querying analytics session
 * records. The two public trend methods share one pipeline: turn the schedule ids into a filter,
 * run an aggregated query bucketed by a time series, and derive a grid of bucket start times from
 * the requested range and the earliest returned timestamp. They then fold each record into its
 * schedule's bucket and emit the time buckets plus one JobTrend per requested id. getSessionData
 * runs one unbucketed query per requested field, over a window chosen by that field, and returns
 * values keyed by schedule id. The deprecated methods form an older path that derives its bucket
 * grid from the end of the range rather than from the data.
 */
package com.appdynamics.ui.controllerWeb.services.eum.web;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Comparison;
import com.appdynamics.analytics.framework.adql.parser.node.filters.ListFilter;
import com.appdynamics.analytics.framework.adql.statement.Filters;
import com.appdynamics.analytics.framework.adql.statement.FromClause;
import com.appdynamics.analytics.framework.adql.statement.LimitClause;
import com.appdynamics.analytics.framework.adql.statement.NameOnlyFieldReference;
import com.appdynamics.analytics.framework.adql.statement.RawSelectClause;
import com.appdynamics.analytics.framework.adql.statement.Statement;
import com.appdynamics.analytics.framework.adql.statement.WhereClause;
import com.appdynamics.ui.api.eum.synthetic.dto.EumJobStatus;
import com.appdynamics.ui.api.eum.synthetic.dto.EumJobStatusCounts;
import com.appdynamics.ui.api.eum.synthetic.dto.EumJobStatusTrend;
import com.appdynamics.ui.api.eum.synthetic.dto.JobListSessionDataFields;
import com.appdynamics.ui.api.eum.synthetic.dto.JobListSessionDataRequest;
import com.appdynamics.ui.api.eum.synthetic.dto.JobListSessionQueryData;
import com.appdynamics.ui.api.eum.synthetic.dto.JobTrend;
import com.appdynamics.ui.api.eum.synthetic.dto.JobTrendStatusBucket;
import com.appdynamics.ui.api.eum.synthetic.dto.JobTrendTimeBucket;
import com.appdynamics.ui.api.eum.synthetic.dto.SyntheticJobStatusTrendData;
import com.appdynamics.ui.api.eum.synthetic.dto.SyntheticJobTrends;
import com.appdynamics.ui.api.eum.synthetic.services.EumSyntheticJobListUiService;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMSynthScheduleAvailabilityTrendData;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.eum.impl.util.EumAdqlQueryUtil;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnknownOperationException;
import com.fenvetra.ee.controller.api.services.ui.IEUMManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Holds no mutable instance state; each public call builds its own queries and collections, and
 * the query util and EUM manager are fetched fresh through overridable getters.
 */
public class EumSyntheticJobListUiServiceImpl extends AUiService implements EumSyntheticJobListUiService {

    private static Logger logger = Logger.getLogger(EumSyntheticJobListUiServiceImpl.class.getName());

    /**
     * Converts interval lengths, which the query util reports in minutes, to the millisecond scale
     * of event timestamps.
     */
    public static final int MILLISECONDS_PER_MINUTE = 60 * 1000;
    public static final int MINUTES_PER_HOUR = 60;
    public static final int MINUTES_PER_DAY = 24 * 60;
    /**
     * Interval labels matched by getBaseTimestamp's switch; any other label makes that method
     * throw.
     */
    public static final String ONE_MINUTE = "1m";
    public static final String TEN_MINUTES = "10m";
    public static final String ONE_HOUR = "1h";
    public static final String ONE_DAY = "1d";
    public static final String ONE_MONTH = "31d";

    /**
     * Event type named in every FROM clause built by this class.
     */
    public static final String SYNTH_EVENT_TYPE = "synth_session_records";

    /**
     * Passed as the result cap to every analytics call, separately from each statement's LIMIT
     * clause, which is set to the number of schedule ids.
     */
    public static final String ADQL_MAX_RESULT_LIMIT = "10000";

    /**
     * A null request yields an empty SyntheticJobTrends; otherwise request.timestamps and
     * request.scheduleIds are read without null checks. The bucket grid is computed from the
     * returned data before records are assigned, because getStatusBucketsByScheduleIds finds each
     * record's bucket by its exact bucket-start timestamp.
     */
    @Override
    public SyntheticJobTrends getJobAvailabilityTrendsForApp(
            JobListSessionDataRequest request) throws ServerException {
        SyntheticJobTrends syntheticJobTrends = new SyntheticJobTrends();
        if (request == null) {
            return syntheticJobTrends;
        }
        long applicationId = request.appId;
        String[] scheduleIds = request.scheduleIds;
        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier(request.timestamps.startTime, request.timestamps.endTime);
        List<ConstantReference> scheduleIdFilter = getListFilterForIds(scheduleIds);
        // Get intervals with their respective counts
        List<SyntheticJobStatusTrendData> availabilityData = getAvailabilityStatusRecordsFromAnalytics(applicationId, timeRangeSpecifier, scheduleIdFilter, request.timestamps.utcOffset);
        Map<Long, Integer> timestampToBucketIndex = getBucketIndexByTimestamps(timeRangeSpecifier, availabilityData);
        Map<String, Map<Integer, JobTrendStatusBucket>> availabilityTrendById = getStatusBucketsByScheduleIds(scheduleIds, availabilityData, timestampToBucketIndex);
        syntheticJobTrends.timeBuckets = getJobTrendTimeBuckets(timestampToBucketIndex, request.timestamps.endTime);

        // Build SyntheticJobTrends
        for (String scheduleId: scheduleIds) {
            syntheticJobTrends.jobTrends.add(
                    new JobTrend(scheduleId, availabilityTrendById.get(scheduleId)));
        }
        return syntheticJobTrends;
    }

    /**
     * Same pipeline as the availability method; only the query differs, reading perfStatus instead
     * of status as the bucket status.
     */
    @Override
    public SyntheticJobTrends getJobPerformanceTrendsForApp(
            JobListSessionDataRequest request) throws ServerException {
        SyntheticJobTrends syntheticJobTrends = new SyntheticJobTrends();
        if (request == null) {
            return syntheticJobTrends;
        }
        long applicationId = request.appId;
        String[] scheduleIds = request.scheduleIds;
        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier(request.timestamps.startTime, request.timestamps.endTime);
        List<ConstantReference> scheduleIdFilter = getListFilterForIds(scheduleIds);
        List<SyntheticJobStatusTrendData> performanceData = getPerformanceStatusRecordFromAnalytics(applicationId, timeRangeSpecifier, scheduleIdFilter, request.timestamps.utcOffset);
        Map<Long, Integer> timestampToBucketIndex = getBucketIndexByTimestamps(timeRangeSpecifier, performanceData);
        Map<String, Map<Integer, JobTrendStatusBucket>> performanceTrendById = getStatusBucketsByScheduleIds(scheduleIds, performanceData, timestampToBucketIndex);
        syntheticJobTrends.timeBuckets = getJobTrendTimeBuckets(timestampToBucketIndex, request.timestamps.endTime);

        // Build SyntheticJobTrends
        for (String scheduleId: scheduleIds) {
            syntheticJobTrends.jobTrends.add(
                    new JobTrend(scheduleId, performanceTrendById.get(scheduleId)));
        }
        return syntheticJobTrends;
    }

    /**
     * Inverts the timestamp-to-index map into an array ordered by index, which needs the indices
     * to run from 0 to size-1 without gaps, as getBucketIndexByTimestamps produces, and needs at
     * least one entry for the final read. Each bucket runs from its start to the next start, and
     * the last one runs to endTime: starts 0, 600000 and 1200000 with endTime 1500000 give
     * 0–600000, 600000–1200000 and 1200000–1500000.
     */
    protected List<JobTrendTimeBucket> getJobTrendTimeBuckets(Map<Long, Integer> timestampToBucket, long endTime){
        List<JobTrendTimeBucket> timeBuckets = new ArrayList<>();
        Long[] timestampList = new Long[timestampToBucket.size()];
        timestampToBucket.forEach((timestamp, bucketIndex) -> timestampList[bucketIndex] = timestamp);
        for (int i = 0; i < timestampList.length - 1; ++i) {
            timeBuckets.add(new JobTrendTimeBucket(timestampList[i], timestampList[i+1]));
        }
        long lastDataTimestamp = timestampList[timestampList.length - 1];
        timeBuckets.add(new JobTrendTimeBucket(lastDataTimestamp, endTime));
        return timeBuckets;
    }

    /**
     * Returns, for each requested schedule id, a map from bucket index to that bucket's count per
     * status plus a running total. Buckets are created only when a record lands in them, so
     * indices with no records are absent.
     */
    @VisibleForTesting
    Map<String, Map<Integer, JobTrendStatusBucket>> getStatusBucketsByScheduleIds(
            String[] scheduleIds,
            List<SyntheticJobStatusTrendData> trendData,
            Map<Long, Integer> timestampToBucket) {
        Map<String, Map<Integer,JobTrendStatusBucket>> trendByIds = new HashMap<>();
        for (String scheduleId: scheduleIds) {
            trendByIds.put(scheduleId, new HashMap<>());
        }

        int numOfBuckets = timestampToBucket.size();
        for (SyntheticJobStatusTrendData data: trendData) {
            // Records with no status contribute nothing, not even to totalCount.
            if (data.status == null) {
                continue;
            }
            Map<Integer, JobTrendStatusBucket> trend = trendByIds.get(data.scheduleId);
            // The lookup needs an exact match: a record timestamp that is not one of the grid's
            // bucket starts gets a null index.
            Integer intervalIndex = timestampToBucket.get(Long.parseLong(data.timestamp));
            // Records for ids outside the request are skipped silently; the warning is logged only
            // when the index is null or exceeds the bucket count.
            if (trend == null || intervalIndex == null || intervalIndex >= numOfBuckets) {
                if (intervalIndex == null || intervalIndex > numOfBuckets){
                    logger.warning("In EumSyntheticJobListUiServiceImpl.getTrendsByScheduleIdsFromAnalyticsData, ADQL returned unexpected timestamp");
                }
                continue;
            }
            // Get/Create jobTrendStatusBucket for data
            JobTrendStatusBucket statusBucket;
            if ((statusBucket = trend.get(intervalIndex)) == null) {
                statusBucket = new JobTrendStatusBucket(new HashMap<>(), 0L);
                trend.put(intervalIndex, statusBucket);
            }
            // countByStatus is keyed by status, so a second record with the same status in one
            // bucket replaces the stored count, while totalCount still adds both.
            statusBucket.countByStatus.put(data.status, data.count);
            statusBucket.totalCount += (long) data.count;
        }
        return trendByIds;

    }

    /**
     * Returns the JVM default zone's offset from UTC at the current instant, in milliseconds, with
     * the sign flipped; a zone at UTC+2 gives -7200000.
     */
    @Deprecated
    @VisibleForTesting
    long getTimeZoneOffset() {
        return -1 * DateTimeZone.getDefault().getOffset(new DateTime());
    }

    /**
     * Wraps each id as a constant for the list filter on measurementSpec.scheduleId, keeping order
     * and duplicates; scheduleIds must be non-null.
     */
    List<ConstantReference> getListFilterForIds(String[] scheduleIds) {
        List<ConstantReference> idFilters = new ArrayList<>();
        for (String id: scheduleIds) {
            idFilters.add(ConstantReference.of(id));
        }
        return idFilters;
    }

    /**
     * Runs one aggregated query that yields, per schedule id, series bucket and status, the count
     * of matching events. An empty id list returns an empty list without querying.
     */
    private List<SyntheticJobStatusTrendData> getAvailabilityStatusRecordsFromAnalytics(long applicationId,
                                                              TimeRangeSpecifier timeRangeSpecifier,
                                                              List<ConstantReference> idFilter,
                                                              long offset) throws ServerException {

        List<SyntheticJobStatusTrendData> availabilityTrendData = new ArrayList<>();
        int numOfId = idFilter.size();
        if (numOfId == 0) {
            return availabilityTrendData;
        }

        // series() groups eventTimestamp by the interval chosen for the range length. The
        // request's utcOffset is negated first, so 3600000 becomes offset=-3600000. The timestamp
        // alias is later parsed as a long and matched against the bucket grid.
        RawSelectClause rawSelectClause = RawSelectClause.newBuilder()
                .addAliasedField("measurementSpec.scheduleId", "scheduleId")
                .addAliasedField("series(eventTimestamp, \"" +
                        getIntervalStringForQuery(timeRangeSpecifier.getDurationInMinutes())+ '"' +
                        ", offset=" + Long.toString(-1 * offset) + ")", "timestamp")
                .addAliasedField("status", "status")
                .addAliasedField("count(*)", "count")
                .build();

        FromClause fromClause = FromClause.from(SYNTH_EVENT_TYPE);

        // When the manager has no app key for the application, an empty string is used as the
        // appkey value in the filter.
        String appKey = getEumManager().getAppKeyForApplication(applicationId).or("");
        WhereClause where = WhereClause.newBuilder()
                .setFilter(
                        Filters.compare(
                                NameOnlyFieldReference.from("appkey"),
                                ConstantReference.of(appKey),
                                Comparison.EQ))
                .and(ListFilter.from(
                        NameOnlyFieldReference.from("measurementSpec.scheduleId"),
                        idFilter))
                .build();

        LimitClause limitClause = LimitClause.newBuilder()
                .addLimit(numOfId)
                .build();

        Statement statement = Statement.newBuilder()
                .addAllSelectFields(rawSelectClause)
                .fromClause(fromClause)
                .whereClause(where)
                .limitClause(limitClause)
                .build();

        // This serialized text is both logged and sent to analytics.
        String esQuery = statement.serializeToString();

        logger.info("Querying analytics for availability trend for time-range between "
                + Long.toString(timeRangeSpecifier.getTimeRange().getStartTime().getTime()) + " and "
                + Long.toString(timeRangeSpecifier.getTimeRange().getEndTime().getTime()) + " with query: " + esQuery);

        // The query runs over the user's time range. Any failure inside the util is logged by its
        // message only and rethrown as a UiServiceException with a fixed message.
        try {
            EumAdqlQueryUtil queryUtil = getEumAdqlQueryUtil();
            SyntheticJobStatusTrendData[] trendData =
                    queryUtil.queryAnalyticsNoRbac(esQuery,
                            timeRangeSpecifier.getTimeRange(),
                            SyntheticJobStatusTrendData[].class,
                            ADQL_MAX_RESULT_LIMIT);
            logger.info("Received " + trendData.length + " aggregated records from analytics.");
            // Arrays.asList gives a fixed-size list view over the returned array.
            availabilityTrendData = Arrays.asList(trendData);
        }
        catch(Exception e) {
            logger.severe("Error while fetching analytics records for job's availability trend" + e.getMessage());
            throw new UiServiceException("Error while fetching analytics records for job's availability trend", false);
        }

        return availabilityTrendData;
    }

    /**
     * Mirrors getAvailabilityStatusRecordsFromAnalytics except that perfStatus is aliased as
     * status, so both results feed the same bucketing code.
     */
    private List<SyntheticJobStatusTrendData> getPerformanceStatusRecordFromAnalytics(long applicationId,
                                                              TimeRangeSpecifier timeRangeSpecifier,
                                                              List<ConstantReference> idFilter,
                                                              long offset) throws ServerException {

        List<SyntheticJobStatusTrendData> performanceTrendData = new ArrayList<>();
        int numOfId = idFilter.size();
        if (numOfId == 0) {
            return performanceTrendData;
        }

        RawSelectClause rawSelectClause = RawSelectClause.newBuilder()
                .addAliasedField("measurementSpec.scheduleId", "scheduleId")
                .addAliasedField("series(eventTimestamp, \"" +
                        getIntervalStringForQuery(timeRangeSpecifier.getDurationInMinutes()) + '"' +
                        ", offset=" + Long.toString(-1 * offset) + ")", "timestamp")
                .addAliasedField("perfStatus", "status")
                .addAliasedField("count(*)", "count")
                .build();

        FromClause fromClause = FromClause.from(SYNTH_EVENT_TYPE);

        String appKey = getEumManager().getAppKeyForApplication(applicationId).or("");
        WhereClause where = WhereClause.newBuilder()
                .setFilter(
                        Filters.compare(
                                NameOnlyFieldReference.from("appkey"),
                                ConstantReference.of(appKey),
                                Comparison.EQ))
                .and(ListFilter.from(
                        NameOnlyFieldReference.from("measurementSpec.scheduleId"),
                        idFilter))
                .build();

        LimitClause limitClause = LimitClause.newBuilder()
                .addLimit(numOfId)
                .build();

        Statement statement = Statement.newBuilder()
                .addAllSelectFields(rawSelectClause)
                .fromClause(fromClause)
                .whereClause(where)
                .limitClause(limitClause)
                .build();

        String esQuery = statement.serializeToString();

        logger.info("Querying analytics for performance trend for time-range between "
                + Long.toString(timeRangeSpecifier.getTimeRange().getStartTime().getTime()) + " and "
                + Long.toString(timeRangeSpecifier.getTimeRange().getEndTime().getTime()) + " with query: " + esQuery);

        try {
            EumAdqlQueryUtil queryUtil = getEumAdqlQueryUtil();

            SyntheticJobStatusTrendData[] trendData =
                    queryUtil.queryAnalyticsNoRbac(esQuery,
                            timeRangeSpecifier.getTimeRange(),
                            SyntheticJobStatusTrendData[].class,
                            ADQL_MAX_RESULT_LIMIT);
            logger.info("Received " + trendData.length + " aggregated records from analytics.");
            performanceTrendData = Arrays.asList(trendData);
        }
        catch(Exception e) {
            logger.severe("Error while fetching analytics records for job's performance trend" + e.getMessage());
            throw new UiServiceException("Error while fetching analytics records for job's performance trend", false);
        }

        return performanceTrendData;
    }

    /**
     * Counts grid points including both ends, using integer division plus one: 60 minutes with a
     * 10-minute interval gives 7, and so does 65 minutes.
     */
    @Deprecated
    protected int getNumberOfBuckets(TimeRangeSpecifier timeRangeSpecifier) {
        long duration = timeRangeSpecifier.getDurationInMinutes();
        long interval = getIntervalFromIntervalString(getIntervalStringForQuery(duration));
        return (int)((duration/interval) + 1);
    }

    /**
     * Snaps the given time down to the start of the interval used for this range by rewriting its
     * minute, hour or day fields in the DateTime's own zone; seconds and milliseconds are kept.
     * With a 10-minute interval 14:37 becomes 14:30, with one day it becomes midnight of the same
     * day, and with the 31d label it moves to the 15th of the month.
     */
    @Deprecated
    protected long getBaseTimestamp(DateTime date, TimeRangeSpecifier timeRangeSpecifier) throws ServerException {
        long duration = timeRangeSpecifier.getDurationInMinutes();
        String interval = getIntervalStringForQuery(duration);
        switch (interval) {
            case (ONE_MINUTE):
                return date.getMillis();
            case (TEN_MINUTES):
                return date.withMinuteOfHour((date.getMinuteOfHour()/10) * 10).getMillis();
            case (ONE_HOUR):
                return date.withMinuteOfHour(0).getMillis();
            case (ONE_DAY):
                return date.withHourOfDay(0).withMinuteOfHour(0).getMillis();
            case (ONE_MONTH):
                return date.withDayOfMonth(15).withHourOfDay(0).withMinuteOfHour(0).getMillis();
            default:
                throw new UnknownOperationException("Cannot compute base timestamp due to illegal interval size.");
        }
    }

    /**
     * Puts a new list of numBuckets zeros for every status rather than zeroing the existing lists,
     * so lists already handed to a built trend by updateTrendInfo are not modified here.
     */
    @Deprecated
    private void resetCounts(Map<EumJobStatus, List<Integer>> counts, int numBuckets) {
        for (EumJobStatus jobStatus: EumJobStatus.values()) {
            counts.put(jobStatus, new ArrayList<>(Collections.nCopies(numBuckets, 0)));
        }
    }

    /**
     * Mutable start and end holder; as a non-static inner class, each instance is tied to an
     * enclosing service instance.
     */
    @Deprecated
    public class BucketTimeRange {
        private DateTime startTime;
        private DateTime endTime;

        public BucketTimeRange() {}

        public BucketTimeRange(DateTime startTime, DateTime endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public void setStartTime(DateTime startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(DateTime endTime) {
            this.endTime = endTime;
        }

        public DateTime getStartTime() {
            return startTime;
        }

        public DateTime getEndTime() {
            return endTime;
        }
    }

    /**
     * Pairs each start time with the next one, and the last with endOfTimeRange, so n starts give
     * n ranges. startTimes must be non-empty, and must be ascending for the ranges to be
     * contiguous.
     */
    @Deprecated
    private List<BucketTimeRange> getTimeRangeList(List<Long> startTimes, DateTime endOfTimeRange) {
        List<BucketTimeRange> timeRangeList = new ArrayList<>();
        for (int i = 0; i < startTimes.size() - 1; ++i) {
            BucketTimeRange timeRange = new BucketTimeRange();
            timeRange.setStartTime(new DateTime(startTimes.get(i)));
            timeRange.setEndTime(new DateTime(startTimes.get(i + 1)));
            timeRangeList.add(timeRange);
        }
        BucketTimeRange timeRange = new BucketTimeRange();
        timeRange.setStartTime(new DateTime(startTimes.get(startTimes.size() - 1)));
        timeRange.setEndTime(endOfTimeRange);
        timeRangeList.add(timeRange);
        return timeRangeList;
    }

    /**
     * Older conversion of per-status analytics rows into one EumJobStatusTrend per schedule. Rows
     * must arrive grouped by scheduleId: counts build up while the id repeats and are flushed into
     * the map when it changes. An id that appears in two separate runs is therefore flushed twice,
     * and the later flush replaces the earlier entry.
     */
    @Deprecated
    protected EumJobStatusTrend[] getEumJobTrendsFromAnalyticsData(String[] scheduleIds,
                                                                   List<EUMSynthScheduleAvailabilityTrendData> availabilityTrendData,
                                                                   DateTime endOfTimeRange,
                                                                   TimeRangeSpecifier timeRangeSpecifier)
            throws ServerException {
        Set<String> schedulesWithData = new HashSet<>();
        // LinkedHashMap keeps schedules in the order first seen in the data, followed by schedules
        // with no data in request order.
        Map<String, EumJobStatusTrend> trendByScheduleId = new LinkedHashMap<>();

        EumJobStatusTrend.Builder trendBuilder = new EumJobStatusTrend.Builder();

        // Aggregate data
        int numBuckets = getNumberOfBuckets(timeRangeSpecifier);
        // This grid comes from the end of the range rather than from the data, so every row
        // timestamp must equal one of these starts.
        Map<Long, Integer> timestampToBucket = buildTimestampToBucket(endOfTimeRange, timeRangeSpecifier, numBuckets);
        List<Long> startTimes = new ArrayList<>(timestampToBucket.keySet());
        getTimeRangeList(startTimes, endOfTimeRange);
        Map<EumJobStatus, List<Integer>> counts = new HashMap<>();
        resetCounts(counts, numBuckets);
        if (availabilityTrendData.size()>0) {
            //Get data and populate counts by interval, ex: NORMAL = [1, 6, 8, 1, 3, ...]
            for (EUMSynthScheduleAvailabilityTrendData data : availabilityTrendData) {
                if (trendBuilder.scheduleId == null) {
                    trendBuilder.withScheduleId(data.scheduleId);
                }
                // create jobStatusCount list and put in output map using current scheduleId
                else if (!trendBuilder.scheduleId.equals(data.scheduleId)) {
                    updateTrendInfo(trendBuilder, trendByScheduleId, counts, trendBuilder.scheduleId);
                    schedulesWithData.add(trendBuilder.scheduleId);
                    // Create new builder with new scheduleId and reset counts
                    trendBuilder = new EumJobStatusTrend.Builder().withScheduleId(data.scheduleId);
                    resetCounts(counts, numBuckets);
                }
                EumJobStatus eumJobStatus = sessionStatusToJobStatus(data);
                // Unboxing the lookup to int requires the row's timestamp to be a key of the grid.
                int bucket = timestampToBucket.get(Long.parseLong(data.timestamp));
                // Uses set, not add, so a second row for the same status and bucket replaces the
                // count.
                counts.get(eumJobStatus).set(bucket, data.count);
            }

            // Update trendBuilder with last set of data
            updateTrendInfo(trendBuilder, trendByScheduleId, counts, trendBuilder.scheduleId);
            schedulesWithData.add(trendBuilder.scheduleId);
        }


        //Add empty counts for schedules that have no session data
        for (String scheduleId : scheduleIds) {
            if (!schedulesWithData.contains(scheduleId)) {
                trendBuilder = new EumJobStatusTrend.Builder().withScheduleId(scheduleId);
                for (EumJobStatus eumJobStatus : EumJobStatus.values()) {
                    trendBuilder.withJobStatusCount(new EumJobStatusCounts.Builder()
                            .withEumJobStatus(eumJobStatus)
                            .withStatusCounts(new ArrayList<Integer>(Collections.nCopies(numBuckets, 0)))
                            .build());
                }
                trendByScheduleId.put(scheduleId, trendBuilder.build());
            }
        }

        return trendByScheduleId.values().toArray(new EumJobStatusTrend[0]);
    }

    /**
     * Associate timestamps from ADQL data with index of corresponding interval in bucketed time trends
     * ex: timestampToInterval { 1668452099000 -> 0,
     *                           1668452700000 -> 1
     *                          }
     */
    @VisibleForTesting
    Map<Long, Integer> getBucketIndexByTimestamps(TimeRangeSpecifier timeRangeSpecifier,
                                                  List<SyntheticJobStatusTrendData> availabilityData) {
        boolean hasData = false;
        long dataTime = Long.MAX_VALUE;
        if (availabilityData != null && availabilityData.size() > 0) {
            // The earliest record's timestamp sets the grid phase. Every record must share its
            // remainder modulo the interval; records off that grid find no bucket and are dropped
            // later.
            for (SyntheticJobStatusTrendData data : availabilityData) {
                dataTime = Math.min(dataTime, Long.parseLong(data.timestamp));
            }
            hasData = true;
        }

        // The bucket count uses getNumberOfBuckets' formula: a 60-minute range with a 10-minute
        // interval gives 7 starts spaced 600000 ms apart.
        long userStartTime = timeRangeSpecifier.getTimeRange().getStartTime().getTime();
        long durationInMin = timeRangeSpecifier.getDurationInMinutes();
        long intervalLengthInMin = getIntervalFromIntervalString(getIntervalStringForQuery(durationInMin));
        long intervalLengthInMillis = intervalLengthInMin * MILLISECONDS_PER_MINUTE;
        int numOfBuckets = (int)((durationInMin/intervalLengthInMin) + 1);

        long bucketingStartTime;
        if (!hasData) {
            // No data: buckets start at the user specified start time
            bucketingStartTime = userStartTime;
        }
        else if (dataTime <= userStartTime) {
            // Data that starts at or before the requested start pins the grid to the data's first
            // timestamp, so every bucket start falls on a series boundary.
            bucketingStartTime = dataTime;
        }
        else {
            // Align buckets with the data timestamps, starting at or after the user specified start time
            long dataTimestampMod = dataTime % intervalLengthInMillis;
            long userStartTimeMod = userStartTime % intervalLengthInMillis;
            // Shifts to the data's phase within the interval that holds the user's start. With a
            // 600000 ms interval, start 1000000 and earliest data 1300000, the remainders are
            // 400000 and 100000, giving 700000; that is before the start, so it moves up to
            // 1300000.
            bucketingStartTime = userStartTime - userStartTimeMod + dataTimestampMod;
            if (bucketingStartTime < userStartTime) {
                bucketingStartTime += intervalLengthInMillis;
            }
        }

        Map<Long, Integer> bucketIndexMap = new HashMap<>();
        // The map is a HashMap, so bucket order is carried only by the index values, not by
        // iteration order.
        for (int i = 0; i < numOfBuckets; ++i) {
            long curIntervalStartTime = bucketingStartTime + intervalLengthInMillis * i;
            bucketIndexMap.put(curIntervalStartTime, i);
        }

        return bucketIndexMap;
    }


    /**
     * Lays out numBuckets starts that end at the snapped end time and step back one interval each;
     * an end of 14:37 with a 10-minute interval and 7 buckets gives 13:30 through 14:30 as indices
     * 0 to 6. The TreeMap keeps keys ascending, which getEumJobTrendsFromAnalyticsData relies on
     * when it copies keySet into an ordered list.
     */
    @Deprecated
    @VisibleForTesting
    Map<Long, Integer> buildTimestampToBucket(DateTime endOfTimeRange, TimeRangeSpecifier timeRangeSpecifier, int numBuckets) throws ServerException {
        SortedMap<Long, Integer> timestampToBucketIndex = new TreeMap<>();
        long interval = getIntervalFromIntervalString(getIntervalStringForQuery(timeRangeSpecifier.getDurationInMinutes()));
        Long timestampOffset = getBaseTimestamp(endOfTimeRange, timeRangeSpecifier) - (numBuckets-1) * interval * 60*1000;
        for (int i = 0; i < numBuckets; ++i) {
            timestampToBucketIndex.put(timestampOffset, i);
            timestampOffset += interval * 60*1000;
        }
        return timestampToBucketIndex;
    }

    /**
     * Maps by enum name; a session status whose name has no EumJobStatus constant makes valueOf
     * throw IllegalArgumentException.
     */
    @Deprecated
    private EumJobStatus sessionStatusToJobStatus(EUMSynthScheduleAvailabilityTrendData data) {
        return EumJobStatus.valueOf(data.sessionStatus.name());
    }

    /**
     * Adds one status-count entry to the builder for each map entry, then builds the trend and
     * stores it under scheduleId, replacing any earlier trend for that id.
     */
    @Deprecated
    private void updateTrendInfo(EumJobStatusTrend.Builder trendBuilder,
                                 Map<String, EumJobStatusTrend> trendByScheduleId,
                                 Map<EumJobStatus, List<Integer>> countByInterval,
                                 String scheduleId) {
        for(Map.Entry<EumJobStatus, List<Integer>> entry: countByInterval.entrySet()) {
            EumJobStatus eumJobStatus = entry.getKey();
            List<Integer> countObjects = entry.getValue();
            trendBuilder.withJobStatusCount(new EumJobStatusCounts.Builder()
                    .withEumJobStatus(eumJobStatus)
                    .withStatusCounts(countObjects)
                    .build());
        }
        trendByScheduleId.put(scheduleId, trendBuilder.build());
    }

    /**
     * The label depends only on the range length, and the same helper sets both the query's
     * series() interval and the bucket spacing, so the two stay in step.
     */
    private String getIntervalStringForQuery(long durationInMinutes) {
        return getEumAdqlQueryUtil().getIntervalStringForSmallCharts(durationInMinutes);
    }

    /**
     * Converts a label back to minutes for the bucket arithmetic.
     */
    private long getIntervalFromIntervalString(String intervalString) {
        return getEumAdqlQueryUtil().getIntervalInMinutesUsingIntervalString(intervalString);
    }

    /**
     * Creates a new query util on every call, sharing the class logger.
     */
    @VisibleForTesting
    EumAdqlQueryUtil getEumAdqlQueryUtil() { return new EumAdqlQueryUtil(logger); }

    /**
     * Resolved from the service locator on every call.
     */
    @VisibleForTesting
    IEUMManager getEumManager() { return getUIServiceLocator().getEUMManager(); }

    /**
     * Runs one query per requested field and chooses the window by field. Run count, average
     * duration and availability use the request range, and the month-to-date and week-to-date
     * variants run from month or week start to the current time. The 24h variant covers the
     * 86400000 ms before the current time, and any other field maps to an empty map. Unlike the
     * trend methods, this method does not check for a null request.
     */
    @Override
    public Map<JobListSessionDataFields, Map<String, Double>> getSessionData(JobListSessionDataRequest request) throws ServerException {
        Map<JobListSessionDataFields, Map<String, Double>> data = new HashMap<>();

        // The app key is looked up once and reused for every field's query.
        String appKey = getEumManager().getAppKeyForApplication(request.appId).or("");

        for (JobListSessionDataFields field : request.fields) {
            Map<String, Double> dataForField = new HashMap<>();

            if (field == JobListSessionDataFields.NUM_OF_RUNS || field == JobListSessionDataFields.AVG_DURATION || field == JobListSessionDataFields.AVAILABILITY) {
                dataForField = getSessionDataForField(field.queryField, appKey, request.scheduleIds, request.timestamps.startTime, request.timestamps.endTime);
            } else if (field == JobListSessionDataFields.AVAILABILITY_MTD) {
                dataForField = getSessionDataForField(field.queryField, appKey, request.scheduleIds, request.timestamps.monthStartTime, request.timestamps.currentTime);
            } else if (field == JobListSessionDataFields.AVAILABILITY_WTD) {
                dataForField = getSessionDataForField(field.queryField, appKey, request.scheduleIds, request.timestamps.weekStartTime, request.timestamps.currentTime);
            } else if (field == JobListSessionDataFields.AVAILABILITY_24H) {
                dataForField = getSessionDataForField(field.queryField, appKey, request.scheduleIds, request.timestamps.currentTime - TimeUnit.HOURS.toMillis(24), request.timestamps.currentTime);
            }

            data.put(field, dataForField);
        }

        return data;
    }

    /**
     * Returns a map from schedule id to the value of one aggregate expression; null or empty ids
     * give an empty map with no query.
     */
    private Map<String,Double> getSessionDataForField(String queryFieldForData, String appKey, String[] scheduleIds, long startTime, long endTime) throws UiServiceException {
        Map<String, Double> scheduleIdDataMap = new HashMap<>();

        if (scheduleIds == null || scheduleIds.length == 0) return scheduleIdDataMap;

        int numOfId = scheduleIds.length;

        JobListSessionQueryData[] response = new JobListSessionQueryData[0];
        EumAdqlQueryUtil queryUtil = getEumAdqlQueryUtil();

        List<ConstantReference> scheduleIdFilter = getListFilterForIds(scheduleIds);

        // Declared outside the try so the error message can include the query text, which is still
        // empty if building the statement failed.
        String query = "";
        TimeRange timeRange = new TimeRange();
        timeRange.setStartTime(new Date(startTime));
        timeRange.setEndTime(new Date(endTime));
        try {
            RawSelectClause rawSelectClause = RawSelectClause.newBuilder()
                    .addAliasedField("measurementSpec.scheduleId", "scheduleId")
                    .addAliasedField(queryFieldForData, "value")
                    .build();

            FromClause fromClause = FromClause.from(SYNTH_EVENT_TYPE);

            WhereClause where = WhereClause.newBuilder()
                    .setFilter(
                            Filters.compare(
                                    NameOnlyFieldReference.from("appkey"),
                                    ConstantReference.of(appKey),
                                    Comparison.EQ))
                    .and(ListFilter.from(
                            NameOnlyFieldReference.from("measurementSpec.scheduleId"),
                            scheduleIdFilter))
                    .build();

            LimitClause limitClause = LimitClause.newBuilder()
                    .addLimit(numOfId)
                    .build();

            Statement statement = Statement.newBuilder()
                    .addAllSelectFields(rawSelectClause)
                    .fromClause(fromClause)
                    .whereClause(where)
                    .limitClause(limitClause)
                    .build();

            query = statement.serializeToString();

            response = queryUtil.queryAnalyticsNoRbac(query, timeRange, JobListSessionQueryData[].class, ADQL_MAX_RESULT_LIMIT);

        }
        catch(Exception e){
            String exceptionMessage = "Error while fetching Job List session data for field - {" + queryFieldForData + "}\nquery - {" + query + "}\n";
            logger.severe(exceptionMessage + e.getMessage());
            throw new UiServiceException(exceptionMessage , false);
        }

        // Collectors.toMap throws on a repeated scheduleId and on a null value, so this needs at
        // most one non-null value per id; ids without rows are simply absent.
        return Arrays.asList(response)
                .stream()
                .collect(Collectors.toMap(data -> data.scheduleId, data -> data.value));
    }
}
