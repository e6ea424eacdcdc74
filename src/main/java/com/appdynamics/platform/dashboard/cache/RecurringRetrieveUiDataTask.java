/*
 * Holds one recurring retrieval of UI metric data for an account, user, cache key and bucket, and
 * decides at construction whether refreshes may fetch only a short recent window instead of the
 * whole range. Only non-rollup criteria in the ONE_MINUTE, TEN_MINUTES or ONE_HOUR buckets
 * qualify, and only when the range starts more than three buckets' worth of minutes ago or is ALL
 * or NON_RESTRICTIVE_ALL. retrieveData queries the full range; retrieveDeltaData uses the
 * BEFORE_NOW delta range when eligible. Volatile fields record request and execution times and the
 * scheduled and force-full-query flags for callers polling the task.
 */
package com.appdynamics.platform.dashboard.cache;

import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.MetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.util.clock.ClockUtils;

public class RecurringRetrieveUiDataTask<T> {

    /**
     * Count of bucket-sized slices in a delta window, so the delta window is 3, 30 or 180 minutes
     * for the one-minute, ten-minute and one-hour buckets.
     */
    static final int DELTA_QUERY_DATA_TIME_SLICE_COUNT = 3;
    private final MetricMatchCriteria metricMatchCriteria;
    private final TimeRangeSpecifier timeRangeSpecifier;
    private final boolean isDeltaUpdateEligible; // indicates whether a delta data update task is to be retrieved
    private final TimeRangeSpecifier deltaTimeRangeSpecifier; // indicates the duration of the delta update
    /**
     * Stays Integer.MAX_VALUE when the task is not delta eligible or the range is open-ended.
     */
    private final int maxDataSlices;  // maximum number of data sets/slices within the time range specifier;
    private final UiMetricDataCacheBucket bucket;
    private final UiCacheKey cacheKey;
    private final long accountId;
    private final long userId;
    private final IRetrieveUiData<T> iRetrieveUiData;
    private volatile long latestQueryRequestTime;
    /**
     * Starts at 0 and returns to 0 whenever setForceFullQuery(true) is called; otherwise it holds
     * the last ClockUtils time recorded.
     */
    private volatile long latestExecutedTime = 0;
    private volatile boolean scheduled = false;
    private volatile boolean forceFullQuery;

    public RecurringRetrieveUiDataTask(
            long accountId,
            long userId,
            IRetrieveUiData<T> iRetrieveUiData,
            MetricMatchCriteria metricMatchCriteria,
            TimeRangeSpecifier timeRangeSpecifier,
            UiMetricDataCacheBucket bucket,
            UiCacheKey cacheKey) {
        // Both the retriever and the key are required; metricMatchCriteria and timeRangeSpecifier
        // must also be non-null because they are dereferenced below.
        if (iRetrieveUiData == null) {
            throw new IllegalArgumentException("iRetrieveUiData cannot be null.");
        }
        if (cacheKey == null) {
            throw new IllegalArgumentException("cacheKey cannot be null.");
        }
        this.cacheKey = cacheKey;
        this.bucket = bucket;
        this.metricMatchCriteria = metricMatchCriteria;
        this.timeRangeSpecifier = timeRangeSpecifier;
        this.iRetrieveUiData = iRetrieveUiData;
        this.accountId = accountId;
        this.userId = userId;


        // Defaults used for rollup criteria and for buckets outside the switch: no delta range and
        // an unbounded slice count.
        boolean isEligible = false;
        TimeRangeSpecifier deltaTRS = null;
        int dataSliceCount = Integer.MAX_VALUE;

        boolean isDynamicsDuration = isDynamicsDuration(timeRangeSpecifier.getType());
        if (!metricMatchCriteria.isRollupMetricData()) {    // ONLY non-rollup metric data is eligible for delta update
            switch (bucket) {
                case ONE_MINUTE:
                    isEligible = isEligible(timeRangeSpecifier, DELTA_QUERY_DATA_TIME_SLICE_COUNT);
                    if (isEligible) {

                    // One-minute bucket: a 3-minute look-back window.
                    deltaTRS = createDeltaTimeRangeSpecifier(DELTA_QUERY_DATA_TIME_SLICE_COUNT);
                    if (isDynamicsDuration) {
                        dataSliceCount = Integer.MAX_VALUE;
                    } else {
                        // For example, a 60-minute BEFORE_NOW range gives 60 slices.
                        dataSliceCount = getDurationInMins(timeRangeSpecifier);    // for every min
                    }
                    }
                    break;
                case TEN_MINUTES:
                    // Ten-minute bucket: the range must start more than 30 minutes ago.
                    isEligible = isEligible(timeRangeSpecifier, DELTA_QUERY_DATA_TIME_SLICE_COUNT*10);
                    if (isEligible) {

                        deltaTRS = createDeltaTimeRangeSpecifier(DELTA_QUERY_DATA_TIME_SLICE_COUNT*10);
                        if (isDynamicsDuration) {
                            dataSliceCount = Integer.MAX_VALUE;
                        } else {
                            // For example, a 65-minute range gives 65 / 10 = 6 slices, as integer
                            // division truncates.
                            dataSliceCount = getDurationInMins(timeRangeSpecifier) / 10;    // for every 10 mins
                        }
                    }
                    break;
                case ONE_HOUR:
                    // One-hour bucket: the range must start more than 180 minutes ago.
                    isEligible = isEligible(timeRangeSpecifier, DELTA_QUERY_DATA_TIME_SLICE_COUNT*60);
                    if (isEligible) {

                        deltaTRS = createDeltaTimeRangeSpecifier(DELTA_QUERY_DATA_TIME_SLICE_COUNT*60);
                        if (isDynamicsDuration) {
                            dataSliceCount = Integer.MAX_VALUE;
                        } else {
                            // For example, a 1440-minute range gives 24 hourly slices.
                            dataSliceCount = getDurationInMins(timeRangeSpecifier) / 60;    // for every hour
                        }
                    }
                    break;
                default:
                    isEligible = false;
                    break;
            }
        }
        // Assigned through locals so each final field is set exactly once whatever branch ran.
        isDeltaUpdateEligible = isEligible;
        deltaTimeRangeSpecifier = deltaTRS;
        maxDataSlices = dataSliceCount;
        resetTimeRangeSpecifierTimeRange(); // clears any time range already computed on the specifiers
    }

    private int getDurationInMins(TimeRangeSpecifier timeRangeSpecifier) {
        int result;
        switch (timeRangeSpecifier.getType()) {
            case BEFORE_NOW:
            case AFTER_TIME:
            case BEFORE_TIME:
                result = timeRangeSpecifier.getDurationInMinutes();
                break;
            case BETWEEN_TIMES:
                // Difference in milliseconds divided by 60000; a range from 10:00 to 12:00 gives
                // 7,200,000 / 60,000 = 120.
                result = (int) ((timeRangeSpecifier.getEndTime().getTime() - timeRangeSpecifier.getStartTime().getTime()) / (60 * 1000));
                break;
            default:
                // ALL and NON_RESTRICTIVE_ALL would land here, but the constructor only calls this
                // when isDynamicsDuration is false.
                throw new IllegalStateException("Unexpected type:" + timeRangeSpecifier.getType());
        }
        return result;
    }

    public void updateLatestQueryRequestTime() {
        this.latestQueryRequestTime = ClockUtils.getCurrentTime();
    }

    public long getLatestQueryRequestTime() {
        return latestQueryRequestTime;
    }

    public void updateLatestExecutedTime() {
        this.latestExecutedTime = ClockUtils.getCurrentTime();
    }

    public long getLatestExecutedTime() {
        return latestExecutedTime;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    public UiCacheKey getTaskCacheKey() {
        return cacheKey;
    }

    /**
     * Full query through the retriever's no-argument method, ignoring delta eligibility.
     */
    public T retrieveData() throws ServerException {
        return iRetrieveUiData.retrieveData();
    }

    /**
     * Falls back to the full query when the task is not delta eligible.
     */
    public T retrieveDeltaData() throws ServerException {
        if (isDeltaUpdateEligible) {
            return iRetrieveUiData.retrieveData(deltaTimeRangeSpecifier);
        }
        return retrieveData();
    }


    /**
     * Synchronized on this task so two resets cannot interleave their updates to the shared
     * specifiers.
     */
    public synchronized void resetTimeRangeSpecifierTimeRange() {

        timeRangeSpecifier.setTimeRange(null);
        timeRangeSpecifier.setTimeRangeAdjusted(false);
        if (timeRangeSpecifier.getType() == TimeRangeSpecifierType.ALL) {
            timeRangeSpecifier.setEndTime(null); // this needs to be explicitly set to reset the time range to ALL at the time of data retrieval
        }
        // Null when the task is not delta eligible, so only the main specifier is reset then.
        if (deltaTimeRangeSpecifier != null) {
            deltaTimeRangeSpecifier.setTimeRange(null);
            deltaTimeRangeSpecifier.setTimeRangeAdjusted(false);
        }
    }

    public long getAccountId() {
        return accountId;
    }

    public long getUserId() {
        return userId;
    }


    public boolean isDeltaUpdateEligible() {
        return isDeltaUpdateEligible;
    }

    public int getMaxDataSlices() {
        return maxDataSlices;
    }

    public boolean isForceFullQuery() {
        return forceFullQuery;
    }

    /**
     * If forceFullQuery is set to true, the 'latestExecutionTime' is always reset to 0.
     *
     * @param forceFullQuery
     */
    public void setForceFullQuery(boolean forceFullQuery) {
        this.forceFullQuery = forceFullQuery;
        // Passing false leaves latestExecutedTime unchanged.
        if (this.forceFullQuery) {
            resetLatestExecutedTime();
        }
    }

    public UiMetricDataCacheBucket getBucket() {
        return bucket;
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // Package access methods
    /////////////////////////////////////////////////////////////////////////////////////
    TimeRangeSpecifier getDeltaTimeRangeSpecifier() {
        return deltaTimeRangeSpecifier;
    }

    private void resetLatestExecutedTime() { latestExecutedTime = 0; }

    /**
     * Each eligible task gets its own new specifier, so resetting it affects no other task.
     */
    private TimeRangeSpecifier createDeltaTimeRangeSpecifier(final int durationInMins) {
        TimeRangeSpecifier result = new TimeRangeSpecifier();
        result.setType(TimeRangeSpecifierType.BEFORE_NOW);  // delta queries always look back from now
        result.setDurationInMinutes(durationInMins);
        return result;
    }

    /**
     * True only for the open-ended types ALL and NON_RESTRICTIVE_ALL, which have no fixed duration
     * in minutes.
     */
    private boolean isDynamicsDuration(TimeRangeSpecifierType timeRangeSpecifierType) {
        boolean result;
        switch (timeRangeSpecifierType) {
            case ALL:
            case NON_RESTRICTIVE_ALL:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    private boolean isEligible(TimeRangeSpecifier timeRangeSpecifier, int durationInMinutes) {
        if (isDynamicsDuration(timeRangeSpecifier.getType())) {
            return true; // infinity is bigger than any other duration
        }
        // Start time of the range as computed by UiMetricDataCacheManagerImpl.getStartTime, in
        // milliseconds.
        long startTime = UiMetricDataCacheManagerImpl.getStartTime(timeRangeSpecifier);
        long currentTime = ClockUtils.getCurrentTime();
        // Integer division truncates, so a start 45.9 minutes ago counts as 45.
        long startTimeFromNowInMinutes = (currentTime - startTime) / (1000 * 60); // get minutes from millis
        // Strictly greater: a range starting exactly 30 minutes ago is not eligible for the
        // ten-minute bucket, while one starting 45 minutes ago is.
        return startTimeFromNowInMinutes > durationInMinutes;
    }

}
