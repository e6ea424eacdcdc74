/*
 * Persists a metric baseline definition: a seasonality plus either a fixed start/end window or a
 * rolling window given as all data or a number of days, and a default flag. doFromDTO runs the
 * base class first and then private setters that validate and fire property changes; their order
 * matters, because setFixedEndTime reads fixedStartTime and seasonality, and setNumberOfDays reads
 * allData and seasonality. Allowed day ranges per seasonality sit in the static seasonalityInfo
 * map. A per-thread test-mode flag allows all data and skips the number-of-days range check.
 * toProto turns the stored values into a protobuf Baseline message.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.metadata.protobuf.generated.MetricBaselineProto;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricBaselineSeasonality;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.util.time.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.time.FastDateFormat;

@Entity
@Table(name = "metric_baseline")
@MappedEntityType(EntityType.METRIC_BASELINE)
public class MetricBaselineEntity extends AAppConfigEntity<MetricBaseline>
{
    @TableGenerator(name = "metric_baseline", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "metric_baseline", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "metric_baseline")
    private Long id;

    @Column(nullable = false)
    @Enumerated(value = EnumType.STRING)
    private MetricBaselineSeasonality seasonality;

    @Column(nullable = false)
    private boolean fixed;

    /**
     * Epoch milliseconds; null unless the baseline is fixed, since doFromDTO sets the two times
     * only in the fixed branch.
     */
    @Column(name = "fixed_start_time", nullable = true)
    private Long fixedStartTime;

    @Column(name = "fixed_end_time", nullable = true)
    private Long fixedEndTime;

    /**
     * allData and numberOfDays are set only for baselines that are not fixed.
     */
    @Column(name = "all_data", nullable = false)
    private boolean allData;

    @Column(name = "number_of_days", nullable = false)
    private int numberOfDays;

    @Column(name = "is_default", nullable = false)
    private boolean isDefault;

    private static final FastDateFormat fixedBaselineFormater = FastDateFormat.getInstance("MM/dd/yyyy hh:00 a");

    /**
     * Day limits by seasonality, inclusive: NONE 1..31, DAILY 1..31, WEEKLY 7..93, MONTHLY
     * 30..372.
     */
    public static final Map<MetricBaselineSeasonality, SeasonalityInfo> seasonalityInfo = new HashMap<MetricBaselineSeasonality, MetricBaselineEntity.SeasonalityInfo>();
    static
    {
        seasonalityInfo.put(MetricBaselineSeasonality.NONE, new SeasonalityInfo(new SimpleDateFormat(""), 1, 31));
        seasonalityInfo.put(MetricBaselineSeasonality.DAILY, new SeasonalityInfo(new SimpleDateFormat("hh:00a"), 1, 31));
        seasonalityInfo.put(MetricBaselineSeasonality.WEEKLY, new SeasonalityInfo(new SimpleDateFormat("EEE hh:00a"), 7, 31 * 3));
        seasonalityInfo.put(MetricBaselineSeasonality.MONTHLY, new SeasonalityInfo(new SimpleDateFormat("dd hh:00a"), 30, 31 * 12));
    }

    @Override
    protected void doFromDTO(MetricBaseline dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException
    {
        // Base-class fields are filled first, then seasonality and fixed, because the branch below
        // and setFixedEndTime read both.
        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
        setSeasonality(dto.getSeasonality());
        setFixed(dto.isFixed());
        setDefault(dto.isDefaultBaseline());
        if (fixed)
        {
            // Start must be set before end, since setFixedEndTime compares against fixedStartTime.
            setFixedStartTime(dto.getFixedStartTime());
            setFixedEndTime(dto.getFixedEndTime());
        }
        else
        {
            // allData must come first: setNumberOfDays returns early when allData is true and
            // keeps the old day count.
            setAllData(dto.isAllData());
            setNumberOfDays(dto.getNumberOfDays());
        }
    }

    @Override
    protected MetricBaseline doToDTO()
    {
        MetricBaseline dto = new MetricBaseline();
        super.populate(dto);

        dto.setFixed(fixed);
        dto.setSeasonality(seasonality);

        // The times are read only for fixed baselines because new Date unboxes the stored Long,
        // which is null otherwise.
        if (fixed)
        {
            dto.setFixedStartTime(new Date(fixedStartTime));
            dto.setFixedEndTime(new Date(fixedEndTime));
        }
        else
        {
            dto.setAllData(allData);
            dto.setNumberOfDays(numberOfDays);
        }
        dto.setDefaultBaseline(isDefault);
        return dto;
    }

    @Override
    public Long getId()
    {
        return id;
    }

    @Override
    public void setId(Long id)
    {
        this.id = id;
    }

    private void setSeasonality(MetricBaselineSeasonality type)
    {
        firePropertyChange("seasonality", this.seasonality, type);
        this.seasonality = type;
    }

    private void setFixed(boolean fixed)
    {
        firePropertyChange("fixed", this.fixed, fixed);
        this.fixed = fixed;
    }

    public Date getFixedStartTime()
    {
        return new Date(fixedStartTime);
    }

    private void setFixedStartTime(Date fixedStartTime)
    {
        // A start time of epoch 0 counts as not given; the end time has no such check.
        if (fixedStartTime == null || fixedStartTime.getTime() == 0)
        {
            throw new IllegalArgumentException("Fixed start time is not specified");
        }
        firePropertyChange("fixedStartTime", this.fixedStartTime, fixedStartTime.getTime());
        this.fixedStartTime = fixedStartTime.getTime();
    }

    public Date getFixedEndTime()
    {
        return new Date(fixedEndTime);
    }

    private void setFixedEndTime(Date fixedEndTime)
    {
        if (fixedEndTime == null)
        {
            throw new IllegalArgumentException("Fixed end time is not specified");
        }
        // The change is fired and the value stored before the checks below, so an end time that
        // then fails is already on the instance when the exception is thrown.
        firePropertyChange("fixedEndTime", this.fixedEndTime, fixedEndTime.getTime());
        this.fixedEndTime = fixedEndTime.getTime();

        // Equal times are rejected too, so the window must have positive length.
        if (this.fixedEndTime <= fixedStartTime)
        {
            throw new IllegalArgumentException("Start time should be less than end time");
        }

        switch (seasonality)
        {
        case NONE:

            // With no seasonality the window must span at least one hour as counted by
            // TimeUtil.getNumberOfHours.
            if (TimeUtil.getNumberOfHours(fixedStartTime, this.fixedEndTime) == 0)
            {
                throw new IllegalArgumentException("The fixed start time and the end time MUST differ by atleast one hour");
            }

            break;

        case DAILY:
        case WEEKLY:
        case MONTHLY:

            // The window length in days is checked against the map. Example: WEEKLY over 5 days is
            // below the minimum of 7 and throws; over 30 days it passes.
            seasonalityInfo.get(seasonality).validate(TimeUtil.getNumberOfDays(fixedStartTime, this.fixedEndTime));
            break;

        default:
            throw new IllegalArgumentException("Illegal type specified " + seasonality);
        }
    }

    private void setAllData(boolean allData)
    {
        // All data is accepted only on a thread in test mode.
        if (allData && !isThreadInTestMode())
        {
            throw new IllegalArgumentException("Cannot support all data");
        }
        firePropertyChange("allData", this.allData, allData);
        this.allData = allData;
    }

    private void setNumberOfDays(int numberOfDays)
    {
        // Returns before validating or firing a change, so numberOfDays keeps its old value when
        // allData is true.
        if (allData)
        {
            return;
        }
        if (!isThreadInTestMode())
        {
            // Example: MONTHLY with 400 days is above 372 and throws; in test mode any value is
            // stored.
            seasonalityInfo.get(seasonality).validate(numberOfDays);
        }
        firePropertyChange("numberOfDays", this.numberOfDays, numberOfDays);
        this.numberOfDays = numberOfDays;
    }

    public MetricBaselineSeasonality getSeasonality()
    {
        return seasonality;
    }

    public boolean isFixed()
    {
        return fixed;
    }

    public boolean isAllData()
    {
        return allData;
    }

    public int getNumberOfDays()
    {
        return numberOfDays;
    }

    public boolean isDefault()
    {
        return isDefault;
    }

    public void setDefault(boolean isDefault)
    {
        firePropertyChange("isDefault", this.isDefault, isDefault);
        this.isDefault = isDefault;
    }

    public MetricBaselineProto.Baseline toProto()
    {
        // Seasonality is mapped by ordinal, so the order of MetricBaselineSeasonality constants
        // must line up with the protobuf Seasonality numbers.
        MetricBaselineProto.Baseline.Builder builder = MetricBaselineProto.Baseline.newBuilder()
                .setId(getId())
                .setVersion(getVersion())
                .setApplicationId(getApplication().getId())
                .setSeasonality(MetricBaselineProto.Baseline.Seasonality.valueOf(getSeasonality().ordinal()))
                .setDefault(isDefault())
                .setAllData(isAllData())
                .setFixed(isFixed())
                .setName(getName())
                .setNumberOfDays(getNumberOfDays());
        // Fixed times are added only for fixed baselines, as the getters unbox the stored Long.
        if (isFixed()) {
            builder.setFixedStartTime(getFixedStartTime().getTime());
            builder.setFixedEndTime(getFixedEndTime().getTime());
        }
        return builder.build();
    }

    public static class SeasonalityInfo
    {
        private int minNumberOfDays;
        private int maxNumberOfDays;

        private SeasonalityInfo(SimpleDateFormat format, int minNumberOfDays, int maxNumberOfDays)
        {
            this.minNumberOfDays = minNumberOfDays;
            this.maxNumberOfDays = maxNumberOfDays;
        }

        /**
         * Both bounds are inclusive: with 7..93, values 7 and 93 pass while 6 and 94 throw.
         */
        public void validate(int numberOfDays)
        {
            if (numberOfDays < minNumberOfDays)
            {
                throw new IllegalArgumentException("Number of days is below the allowed minimum " + minNumberOfDays);
            }

            if (numberOfDays > maxNumberOfDays)
            {
                throw new IllegalArgumentException("Number of days is above the allowed maximum " + maxNumberOfDays);
            }
        }

        public int getMinNoOfDays()
        {
            return minNumberOfDays;
        }

        public int getMaxNoOfDays()
        {
            return maxNumberOfDays;
        }
    }

    /**
     * Prints the current time in each of the four seasonality patterns to standard output.
     */
    public static void main(String[] args)
    {
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("");
        System.out.println(format.format(now));

        format = new SimpleDateFormat("hh:00a");
        System.out.println(format.format(now));

        format = new SimpleDateFormat("EEE hh:00a");
        System.out.println(format.format(now));

        format = new SimpleDateFormat("dd hh:00a");
        System.out.println(format.format(now));
    }

    /**
     * Each thread has its own flag; a thread that never called setThreadTestMode reads false, and
     * a pooled thread keeps its value until it is set again.
     */
    private static ThreadLocal<Boolean> isTestMode = new ThreadLocal<Boolean>();

    public static boolean isThreadInTestMode()
    {
        Boolean testMode = isTestMode.get();
        return testMode != null && testMode;
    }

    public static void setThreadTestMode(boolean testMode)
    {
        isTestMode.set(testMode);
    }

}
