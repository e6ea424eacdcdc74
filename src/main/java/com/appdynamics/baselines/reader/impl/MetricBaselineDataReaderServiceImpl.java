/*
 * Each public overload first checks test data mode and, if it is on, hands the whole request to
 * the test reader. Otherwise it loads the baseline once, resolves the time range once, and builds
 * either a stepped series or one aggregated slice per metric. Both shapes get their values from
 * profile, which returns the cached seasonal profile from the memory store or computes it from the
 * metric's history and stores it. valueAt then maps each step's epoch minute to a seasonal
 * position and looks it up. Stats accumulates raw values per position and, in the aggregated path,
 * the baseline means across hours.
 */
package com.appdynamics.baselines.reader.impl;

import com.appdynamics.baselines.cache.BaselineMemoryDataStore;
import com.appdynamics.baselines.metadata.api.MetricBaselineService;
import com.appdynamics.baselines.reader.api.MetricBaselineDataReaderService;
import com.appdynamics.baselines.reader.api.MetricBaselineDataReaderUtil;
import com.appdynamics.baselines.reader.api.TestMetricBaselineDataReader;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.MetricDataTimesliceV2;
import com.appdynamics.metric.query.MetricDataV2;
import com.appdynamics.metric.query.MetricValueV2;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricBaselineSeasonality;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads metric baselines. The baseline of a metric for an entity is computed from the metric's
 * history over the baseline's period (its last numberOfDays days, or its fixed time range): the
 * mean and standard deviation of the values at each position of the baseline's season (each
 * hour of the day, week or month; the whole period without seasonality). Computed baselines are
 * kept in the {@link BaselineMemoryDataStore}. While metric test data mode is on, baselines come
 * from the test data instead.
 */
@Singleton
public class MetricBaselineDataReaderServiceImpl implements MetricBaselineDataReaderService {

    private static final Logger LOGGER = LoggerFactory.getLogger(MetricBaselineDataReaderServiceImpl.class);

    /**
     * Used when the baseline's numberOfDays is zero or negative, giving a rolling window of the 30
     * days before the last full hour.
     */
    static final int DEFAULT_NUMBER_OF_DAYS = 30;

    private final MetricBaselineService metricBaselineService;
    private final IMetricQueryManagerInternal metricQueryManager;
    private final BaselineMemoryDataStore baselineMemoryDataStore;
    /**
     * The test reader holds no state, so one instance is shared across all calls.
     */
    private final TestMetricBaselineDataReader testDataReader = new TestMetricBaselineDataReader();

    @Inject
    public MetricBaselineDataReaderServiceImpl(MetricBaselineService metricBaselineService,
                                               IMetricQueryManagerInternal metricQueryManager,
                                               BaselineMemoryDataStore baselineMemoryDataStore) {
        this.metricBaselineService = metricBaselineService;
        this.metricQueryManager = metricQueryManager;
        this.baselineMemoryDataStore = baselineMemoryDataStore;
    }

    @Override
    public MetricData[] getMetricBaselineDataAggregated(MetricDefinition[] metricDefinitions, long baselineId,
                                                        TimeRangeSpecifier timeRangeSpecifier, boolean disableChecks,
                                                        AccountProto.Account account) {
        // The mode is checked on every call, so switching it affects the next request.
        if (TestMetricBaselineDataReader.isTestDataModeEnabled()) {
            return testDataReader.getMetricBaselineDataAggregated(metricDefinitions, baselineId, timeRangeSpecifier, disableChecks, account);
        }
        // A null baseline is carried through: profile is never called for it, and every metric
        // comes back marked not found.
        MetricBaseline baseline = metricBaselineService.getBaselineById(baselineId);
        TimeRange range = timeRangeSpecifier.readTimeRangeWithoutMutate();
        MetricData[] result = new MetricData[metricDefinitions.length];
        for (int i = 0; i < metricDefinitions.length; i++) {
            // Each definition carries its own entity, so one request can mix entities under the
            // same baseline.
            result[i] = aggregated(baseline, metricDefinitions[i].getEntityDefinition(), metricDefinitions[i].getMetricId(), range);
        }
        return result;
    }

    @Override
    public MetricData[] getMetricBaselineData(MetricDefinition[] metricDefinitions, long baselineId,
                                              TimeRangeSpecifier timeRangeSpecifier, boolean disableChecks,
                                              AccountProto.Account account) {
        if (TestMetricBaselineDataReader.isTestDataModeEnabled()) {
            return testDataReader.getMetricBaselineData(metricDefinitions, baselineId, timeRangeSpecifier, disableChecks, account);
        }
        MetricBaseline baseline = metricBaselineService.getBaselineById(baselineId);
        TimeRange range = timeRangeSpecifier.readTimeRangeWithoutMutate();
        MetricData[] result = new MetricData[metricDefinitions.length];
        for (int i = 0; i < metricDefinitions.length; i++) {
            result[i] = series(baseline, metricDefinitions[i].getEntityDefinition(), metricDefinitions[i].getMetricId(), range);
        }
        return result;
    }

    @Override
    public List<MetricDataV2> getMetricBaselineData(List<Long> metricIds, long baselineId, EntityDefinition entityDefinition,
                                                    TimeRangeSpecifier timeRangeSpecifier, AccountProto.Account account,
                                                    Duration duration) {
        // The cast selects the IEntityDefinition overload; without it this method would call
        // itself.
        return getMetricBaselineData(metricIds, baselineId, (IEntityDefinition) entityDefinition, timeRangeSpecifier, account, duration);
    }

    @Override
    public MetricData[] getMetricBaselineData(long[] allBaselineMetricIds, long baselineId, EntityDefinition entityDefinition,
                                              TimeRangeSpecifier timeRangeSpecifier, AccountProto.Account account) {
        return getMetricBaselineData(allBaselineMetricIds, baselineId, entityDefinition.getEntityType(),
                entityDefinition.getEntityId(), timeRangeSpecifier);
    }

    /**
     * One slice per granularity step of the time range, each with the baseline value of the
     * position the step starts at.
     */
    @Override
    public List<MetricDataV2> getMetricBaselineData(List<Long> metricIds, long baselineId, IEntityDefinition entity,
                                                    TimeRangeSpecifier timeRangeSpecifier, AccountProto.Account account,
                                                    Duration granularity) {
        if (TestMetricBaselineDataReader.isTestDataModeEnabled()) {
            return testDataReader.getMetricBaselineData(metricIds, baselineId, entity, timeRangeSpecifier, account, granularity);
        }
        MetricBaseline baseline = metricBaselineService.getBaselineById(baselineId);
        TimeRange range = timeRangeSpecifier.readTimeRangeWithoutMutate();
        // The step is at least one minute: a 30-second granularity gives 60000 ms. A zero or
        // negative granularity would otherwise make align divide by zero or keep the loop from
        // advancing.
        long step = Math.max(TimeUnit.MINUTES.toMillis(1), granularity.toMillis());
        List<MetricDataV2> result = new ArrayList<>(metricIds.size());
        for (Long metricId : metricIds) {
            // The profile is fetched once per metric rather than once per step.
            Map<Integer, MetricValue> profile = baseline == null ? Collections.emptyMap() : profile(baseline, entity, metricId);
            List<MetricDataTimesliceV2> slices = new ArrayList<>();
            // The start is aligned down to a multiple of the step since the epoch, so with a
            // 5-minute step a start of 10:07:30 gives a first slice at 10:05:00. The end is
            // exclusive.
            for (long time = align(range.getStartTime().getTime(), step); time < range.getEndTime().getTime(); time += step) {
                MetricValue value = valueAt(baseline, profile, time);
                // Positions with no history are left out, leaving gaps rather than zero values.
                if (value != null) {
                    // Only these six fields are set; group count and occurrences stay unset here.
                    MetricValueV2 valueV2 = new MetricValueV2.Builder()
                            .setValue(value.getValue())
                            .setMin(value.getMin())
                            .setMax(value.getMax())
                            .setSum(value.getSum())
                            .setCount(value.getCount())
                            .setCurrent(value.getCurrent())
                            .build();
                    slices.add(new MetricDataTimesliceV2(Instant.ofEpochMilli(time), valueV2));
                }
            }
            // A metric with no slice at all gets an empty record instead of an empty slice list.
            result.add(slices.isEmpty() ? MetricDataV2.createEmptyMetricData(metricId, granularity)
                    : MetricDataV2.createMetricData(metricId, granularity, null, slices));
        }
        return result;
    }

    @Override
    public MetricData[] getMetricBaselineData(long[] metricIds, long baselineId, EntityType entityType, long entityId,
                                              TimeRangeSpecifier timeRangeSpecifier) {
        if (TestMetricBaselineDataReader.isTestDataModeEnabled()) {
            return testDataReader.getMetricBaselineData(metricIds, baselineId, entityType, entityId, timeRangeSpecifier);
        }
        MetricBaseline baseline = metricBaselineService.getBaselineById(baselineId);
        TimeRange range = timeRangeSpecifier.readTimeRangeWithoutMutate();
        // One entity definition is built and shared by every metric of the request.
        EntityDefinition entity = new EntityDefinition(entityType, entityId);
        MetricData[] result = new MetricData[metricIds.length];
        for (int i = 0; i < metricIds.length; i++) {
            result[i] = series(baseline, entity, metricIds[i], range);
        }
        return result;
    }

    @Override
    public MetricData[] getMetricBaselineDataAggregated(long[] metricIds, long baselineId, EntityDefinition entityDefinition,
                                                        TimeRangeSpecifier timeRangeSpecifier) {
        if (TestMetricBaselineDataReader.isTestDataModeEnabled()) {
            return testDataReader.getMetricBaselineDataAggregated(metricIds, baselineId, entityDefinition, timeRangeSpecifier);
        }
        MetricBaseline baseline = metricBaselineService.getBaselineById(baselineId);
        TimeRange range = timeRangeSpecifier.readTimeRangeWithoutMutate();
        MetricData[] result = new MetricData[metricIds.length];
        for (int i = 0; i < metricIds.length; i++) {
            result[i] = aggregated(baseline, entityDefinition, metricIds[i], range);
        }
        return result;
    }

    /**
     * The baseline over the time range at the frequency the metric data of such a range has: one
     * minute up to 4 hours, ten minutes up to 2 days, an hour beyond.
     */
    private MetricData series(MetricBaseline baseline, IEntityDefinition entity, long metricId, TimeRange range) {
        long length = range.getEndTime().getTime() - range.getStartTime().getTime();
        // Bounds are inclusive. A 3-hour range uses one minute (180 slices), exactly 4 hours still
        // uses one minute, 24 hours uses ten minutes (144 slices), and 7 days uses sixty minutes
        // (168 slices).
        MetricDataFrequency frequency = length <= TimeUnit.HOURS.toMillis(4) ? MetricDataFrequency.ONE_MIN
                : length <= TimeUnit.DAYS.toMillis(2) ? MetricDataFrequency.TEN_MIN : MetricDataFrequency.SIXTY_MIN;
        long step = TimeUnit.MINUTES.toMillis(frequency.getMinutes());
        Map<Integer, MetricValue> profile = baseline == null ? Collections.emptyMap() : profile(baseline, entity, metricId);
        List<MetricDataTimeslice> slices = new ArrayList<>();
        for (long time = align(range.getStartTime().getTime(), step); time < range.getEndTime().getTime(); time += step) {
            MetricValue value = valueAt(baseline, profile, time);
            if (value != null) {
                slices.add(new MetricDataTimeslice(new Date(time), value));
            }
        }
        // The frequency is recorded in minutes, and the name stays null unless the not-found
        // marker is set below.
        MetricData data = new MetricData(metricId, null, (long) frequency.getMinutes());
        if (slices.isEmpty()) {
            // The empty slice array is still set after the marker, so callers get an empty array
            // rather than null.
            data.setMetricName(MetricData.METRIC_DATA_NOT_FOUND);
        }
        data.setDataTimeslices(slices.toArray(new MetricDataTimeslice[0]));
        return data;
    }

    /**
     * One slice: the mean of the baseline values at the hours of the time range.
     */
    private MetricData aggregated(MetricBaseline baseline, IEntityDefinition entity, long metricId, TimeRange range) {
        Map<Integer, MetricValue> profile = baseline == null ? Collections.emptyMap() : profile(baseline, entity, metricId);
        // Always samples hourly, whatever the seasonality. A range of 10:30 to 12:00 aligns to
        // 10:00 and samples 10:00 and 11:00, but not 12:00.
        long step = TimeUnit.HOURS.toMillis(1);
        Stats stats = new Stats();
        // Hourly standard deviations are summed and later divided by the number of hours with
        // data. Long division truncates, so 3 and 4 give 7 / 2 = 3.
        long standardDeviations = 0;
        for (long time = align(range.getStartTime().getTime(), step); time < range.getEndTime().getTime(); time += step) {
            MetricValue value = valueAt(baseline, profile, time);
            if (value != null) {
                // Stats here runs over the hourly baseline means, so the slice's count is the
                // number of hours with data and its min, max and sum are taken over those means.
                stats.add(value.getValue());
                standardDeviations += value.getStandardDeviation();
            }
        }
        // The frequency field holds the range length in minutes, for example 90 for a 90-minute
        // range.
        MetricData data = new MetricData(metricId, null,
                TimeUnit.MILLISECONDS.toMinutes(range.getEndTime().getTime() - range.getStartTime().getTime()));
        if (stats.count == 0) {
            data.setMetricName(MetricData.METRIC_DATA_NOT_FOUND);
            data.setDataTimeslices(new MetricDataTimeslice[0]);
            return data;
        }
        // The averaged deviation set next replaces the deviation Stats computed from the means;
        // that order is what keeps the hourly deviations.
        MetricValue value = stats.toMetricValue();
        value.setStandardDeviation(standardDeviations / stats.count);
        // The slice is stamped at the requested start, not at the aligned start of the first hour.
        data.setDataTimeslices(new MetricDataTimeslice(new Date(range.getStartTime().getTime()), value));
        return data;
    }

    /**
     * Returns null for a null baseline or an empty profile. The epoch minute fits an int for
     * current dates, and MetricBaselineDataReaderUtil turns it, with the seasonality, into the
     * profile key.
     */
    private static MetricValue valueAt(MetricBaseline baseline, Map<Integer, MetricValue> profile, long time) {
        if (baseline == null || profile.isEmpty()) {
            return null;
        }
        int minute = (int) TimeUnit.MILLISECONDS.toMinutes(time);
        return profile.get(MetricBaselineDataReaderUtil.getSeasonalPosition(minute, baseline.getSeasonality()));
    }

    /**
     * The cache is keyed by application id, baseline id, entity and metric. An empty profile from
     * empty history is cached, but a failed history read is not, so that case is retried on the
     * next call.
     */
    private Map<Integer, MetricValue> profile(MetricBaseline baseline, IEntityDefinition entity, long metricId) {
        Map<Integer, MetricValue> cached = baselineMemoryDataStore.getSeasonalProfile(baseline.getApplicationId(),
                baseline.getId(), entity, metricId);
        if (cached != null) {
            return cached;
        }
        long end;
        long start;
        // A fixed window is used only when the flag is set and both bounds are present; otherwise
        // the rolling window applies.
        if (baseline.isFixed() && baseline.getFixedStartTime() != null && baseline.getFixedEndTime() != null) {
            start = baseline.getFixedStartTime().getTime();
            end = baseline.getFixedEndTime().getTime();
        } else {
            // Now is aligned down to the hour since the epoch. At 14:37 with 30 days, the window
            // ends at 14:00 and starts 30 days earlier.
            end = align(System.currentTimeMillis(), TimeUnit.HOURS.toMillis(1));
            int days = baseline.getNumberOfDays() > 0 ? baseline.getNumberOfDays() : DEFAULT_NUMBER_OF_DAYS;
            start = end - TimeUnit.DAYS.toMillis(days);
        }
        MetricData[] history;
        try {
            history = metricQueryManager.getMetricDataNoPermCheck(new long[]{metricId}, entity, new TimeRangeSpecifier(start, end), false);
        } catch (ServerException | RuntimeException e) {
            LOGGER.warn("Cannot read the history of metric {} on {} for baseline {}", metricId, entity, baseline.getId(), e);
            return Collections.emptyMap();
        }
        Map<Integer, Stats> byPosition = new HashMap<>();
        MetricBaselineSeasonality seasonality = baseline.getSeasonality();
        // A null history, null entries and entries without slices contribute nothing.
        if (history != null) {
            for (MetricData data : history) {
                if (data == null || data.getDataTimeslices() == null) {
                    continue;
                }
                for (MetricDataTimeslice slice : data.getDataTimeslices()) {
                    MetricValue value = slice.getMetricValue();
                    // Slices with no start, no value or a count of zero or less are skipped, so
                    // intervals without samples don't pull the mean toward zero.
                    if (slice.getStartTime() == null || value == null || value.getCount() <= 0) {
                        continue;
                    }
                    int minute = (int) TimeUnit.MILLISECONDS.toMinutes(slice.getStartTime().getTime());
                    // Slices that fall on the same seasonal position in different periods
                    // accumulate into one Stats.
                    byPosition.computeIfAbsent(MetricBaselineDataReaderUtil.getSeasonalPosition(minute, seasonality),
                            position -> new Stats()).add(value.getValue());
                }
            }
        }
        Map<Integer, MetricValue> profile = new HashMap<>();
        for (Map.Entry<Integer, Stats> position : byPosition.entrySet()) {
            profile.put(position.getKey(), position.getValue().toMetricValue());
        }
        // The profile is stored even when empty, so a metric without history is not queried again
        // while it stays cached.
        baselineMemoryDataStore.putSeasonalProfile(baseline.getApplicationId(), baseline.getId(), entity, metricId, profile);
        return profile;
    }

    private static long align(long time, long step) {
        // floorMod keeps the result at or below time, even for negative times. For a time of
        // 7,450,000 and a step of 3,600,000, it subtracts 250,000 to give 7,200,000.
        return time - Math.floorMod(time, step);
    }

    /**
     * Mean, standard deviation, minimum and maximum of the values of one position.
     */
    private static final class Stats {
        /**
         * toMetricValue needs at least one add, since a count of zero makes the mean NaN. profile
         * adds right after creating each Stats, and aggregated checks the count first.
         */
        private long count;
        private double sum;
        private double sumOfSquares;
        /**
         * Min and max start at the extremes so that the first add replaces both.
         */
        private long min = Long.MAX_VALUE;
        private long max = Long.MIN_VALUE;

        private void add(long value) {
            count++;
            sum += value;
            // The cast to double before multiplying keeps large values from overflowing long when
            // squared.
            sumOfSquares += (double) value * value;
            min = Math.min(min, value);
            max = Math.max(max, value);
        }

        private MetricValue toMetricValue() {
            double mean = sum / count;
            // This is the population variance, E[x²] − mean², clamped at zero against rounding
            // error. For values 2, 4 and 6: sum 12, squares 56, mean 4, variance 56/3 − 16 ≈ 2.67,
            // and the deviation 1.63 rounds to 2.
            double variance = Math.max(0d, sumOfSquares / count - mean * mean);
            // Built from the rounded mean and the count; the current value is also set to the
            // rounded mean.
            MetricValue value = new MetricValue(Math.round(mean), count);
            value.setSum(Math.round(sum));
            value.setMin(min);
            value.setMax(max);
            value.setCurrent(Math.round(mean));
            value.setStandardDeviation(Math.round(Math.sqrt(variance)));
            return value;
        }
    }
}
