/*
 * Holds one metric's identity and its series of timeslices, with helpers that read values out of
 * those slices. Granularity in minutes and the frequency enum are kept in step by the
 * granularity-based constructor and setGranularityMinutes, which derive frequency through
 * MetricDataFrequency.fromMinutes, while the deprecated constructor goes the other way and maps a
 * frequency to minutes. The static helpers read the first slice, the static factories build
 * placeholder instances with non-null empty slice arrays, and the instance helpers scan the slice
 * array for the latest value or a time-bounded sum. Equality and hashing use id, name, granularity
 * and slices, while ordering uses only the id.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.util.collections.ArrayUtilsHelper;
import com.fenvetra.ee.util.collections.CollectionHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Encapsulation of the data for a given metric.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class MetricData implements SingularitySerializable, Comparable<MetricData>
{

    /**
     * Used as the metric name by createEmptyMetricData(long, MetricDataFrequency) to mark a
     * placeholder that has no data.
     */
    public static final String METRIC_DATA_NOT_FOUND = "METRIC DATA NOT FOUND";

    private static final long serialVersionUID = 1L;

    /**
     * A zero-length array has no elements that can change, so this one instance can be shared by
     * every caller that needs an empty result.
     */
    public static final MetricData[] EMPTY = new MetricData[0];

    /**
     * Zero-length slice array reused by getEmptyMetricData, so every instance built there shares
     * this one array.
     */
    private static final MetricDataTimeslice[] EMPTY_METRIC_DATA_TIMESLICE = new MetricDataTimeslice[0];


    private long metricId;
    private String metricName;

    /**
     * Label for the slice spacing; equals and hashCode ignore it and rely on granularityMinutes
     * instead.
     */
    private MetricDataFrequency frequency;

    /**
     * The frequency of data contained in the data timeslices. Data
     * may be in 1 minute intervals, 10 minute intervals, or for external metrics from a custom period, which
     * might not be an exact minute boundary.
     */
    private long granularityMinutes;

    /**
     * Slices in array order; getLatestTimesliceData treats the last non-null entry with a value as
     * the newest, and the first-timeslice helpers read index 0. The field may be null, and the
     * value helpers check for that.
     */
    private MetricDataTimeslice[] dataTimeslices;

    /**
     * Leaves every field at its default: id 0, null name, frequency and slices, granularity 0.
     */
    public MetricData()
    {

    }

    public MetricData(long metricId)
    {
        this.metricId = metricId;
    }

    /**
     * Creates metric data whose granularity is derived from the given frequency.
     */
    @Deprecated
    public MetricData(long metricId, String metricName, MetricDataFrequency frequency)
    {
        this.metricId = metricId;
        this.metricName = metricName;
        this.frequency = frequency;
        // A null frequency is accepted and gives granularity 0, the same as NO_DATA.
        if (frequency == null)
        {
            granularityMinutes = 0;
        }
        else
        {
            // Maps the four supported frequencies to minutes, e.g. TEN_MIN gives 10; any other
            // constant throws, so data with a custom period must go through the granularity
            // constructor.
            switch (frequency)
            {
                case NO_DATA: granularityMinutes = 0; break;
                case ONE_MIN: granularityMinutes = 1; break;
                case TEN_MIN: granularityMinutes = 10; break;
                case SIXTY_MIN: granularityMinutes = 60; break;
                default: throw new IllegalArgumentException("Frequency " + frequency + " is not valid in this constructor!");
            }
        }
    }

    /**
     * Builds a placeholder named METRIC_DATA_NOT_FOUND through the deprecated constructor, so freq
     * must be null or one of the four mapped frequencies or this throws.
     */
    public static MetricData createEmptyMetricData(long metricId, MetricDataFrequency freq) {
        MetricData metricData = new MetricData(metricId, METRIC_DATA_NOT_FOUND, freq);
        // The no-argument varargs call stores a new zero-length array, so the slices are empty
        // rather than null.
        metricData.setDataTimeslices();
        return metricData;
    }

    /**
     * Creates a MetricData with the given granularity.
     * @param metricId ID of the metric
     * @param metricName Name of the metric
     * @param granularityMinutes Granularity of the data in minutes.
     */
    public MetricData(long metricId, String metricName, long granularityMinutes)
    {
        this.metricId = metricId;
        this.metricName = metricName;
        this.granularityMinutes = granularityMinutes;
        // Frequency is derived from the minutes so the two fields agree; the mapping itself is
        // decided in MetricDataFrequency.fromMinutes.
        frequency = MetricDataFrequency.fromMinutes((int) granularityMinutes);
    }

    public String getMetricName()
    {
        return metricName;
    }

    public void setMetricName(String metricName)
    {
        this.metricName = metricName;
    }

    /**
     * Placeholder with id -1, ONE_MIN frequency, an empty name and a fresh empty slice array;
     * granularityMinutes keeps its default 0.
     */
    public static MetricData createEmptyMetricData()
    {
        MetricData data = new MetricData();
        data.metricId = -1;
        data.frequency = MetricDataFrequency.ONE_MIN;
        data.dataTimeslices = new MetricDataTimeslice[]{};
        data.metricName = "";
        return data;
    }

    public long getMetricId()
    {
        return metricId;
    }

    public void setMetricId(long metricId)
    {
        this.metricId = metricId;
    }

    public MetricDataFrequency getFrequency()
    {
        return frequency;
    }

    /**
     * Sets only the enum; granularityMinutes is left as it was, unlike setGranularityMinutes,
     * which updates both.
     */
    @Deprecated
    public void setFrequency(MetricDataFrequency frequency)
    {
        this.frequency = frequency;
    }

    public long getGranularityMinutes() {
        return granularityMinutes;
    }

    /**
     * Updates both fields so frequency follows the new granularity; use this rather than
     * setFrequency when the spacing changes.
     */
    public void setGranularityMinutes(long granularityMinutes) {
        this.granularityMinutes = granularityMinutes;
        this.frequency = MetricDataFrequency.fromMinutes((int) granularityMinutes);
    }

    public MetricDataTimeslice[] getDataTimeslices()
    {
        return dataTimeslices;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show up here; calling with
     * no arguments stores an empty array.
     */
    public void setDataTimeslices(MetricDataTimeslice... dataTimeslices)
    {
        this.dataTimeslices = dataTimeslices;
    }

    /**
     * Walks the slices from the end back to the start and returns the value of the first slice
     * that is non-null and has a non-null MetricValue. For slices [v=5, v=8, null] it skips the
     * null at index 2 and returns 8. Returns -1 when the slices are null, empty or carry no value,
     * so that result cannot be told apart from a real value of -1.
     */
    public long getLatestTimesliceData()
    {
        if(this.dataTimeslices != null) {
            for (int i = this.dataTimeslices.length - 1 ; i >= 0; --i) {
                if (this.dataTimeslices[i] != null) {
                    MetricValue metricValue = dataTimeslices[i].getMetricValue();
                    if (metricValue != null)
                    {
                        return metricValue.getValue();
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public String toString()
    {
        String TAB = "    ";

        String retValue = "";

        // Includes Object.toString, so the output starts with the class name and identity hash.
        retValue = "MetricData ( "
                + super.toString() + TAB
                + "metricId = " + this.metricId + TAB
                + "frequency = " + this.frequency + TAB
                + "granularityMinutes = " + this.granularityMinutes + TAB
                + "dataTimeslices = " + ArrayUtilsHelper.arrayOfCustomObjectsToString(this.dataTimeslices)  + TAB
                + "metricName = " + metricName + TAB
                + " )";

        return retValue;
    }

    /**
     * Differs from createEmptyMetricData(): id stays 0 and name and frequency stay null; only the
     * slices are set, to the shared empty array.
     */
    public static MetricData  getEmptyMetricData(){
        MetricData data = new MetricData();
        data.setDataTimeslices(EMPTY_METRIC_DATA_TIMESLICE);
        return data;
    }

    /**
     * Never returns null: when no first-slice value exists it returns a new MetricValue built from
     * 0L.
     */
    public static MetricValue getSafeMetricValueForTimeslice(MetricData metricData)
    {
        MetricValue metricValue = getMetricValueForFirstTimeslice(metricData);
        if (metricValue == null)
        {
            return new MetricValue(0L);
        }

        return metricValue;
    }

    /**
     * Returns a value based on the first available data timeslice.
     * @param metricData Metric data to extract the value from
     * @param defaultToZero If true, the default value that is returned is 0. Otherwise, -1 is returned as the default.
     * @return Value from the first available data timeslice.
     */
    public static long getMetricValueForFirstTimeslice(MetricData metricData, boolean defaultToZero)
    {
        // Null metric data, null or empty slices and a null value on slice 0 all fall back to the
        // default, e.g. defaultToZero=false gives -1.
        MetricValue metricValue = getMetricValueForFirstTimeslice(metricData);
        if (metricValue == null) {
            return defaultToZero ? 0 : -1;
        }
        return metricValue.getValue();
    }

    /**
     * Looks only at index 0 and returns its MetricValue, which may itself be null; later slices
     * are not consulted even when slice 0 has no value.
     */
    public static MetricValue getMetricValueForFirstTimeslice(MetricData metricData)
    {
        if (metricData == null)
        {
            return null;
        }

        MetricDataTimeslice[] timeslices = metricData.getDataTimeslices();
        if (timeslices == null || timeslices.length == 0)
        {
            return null;
        }

        return timeslices[0].getMetricValue();
    }


    /**
     * Keys each entry by metric id; null entries are skipped, and when two entries share an id the
     * later one in the array wins because put overwrites.
     */
    public static Map<Long, MetricData> convertArrayToMap(MetricData[] data)
    {
        Map<Long, MetricData> rv = new HashMap<Long, MetricData>();

        for (MetricData metricData : data)
        {
            if (metricData != null)
            {
                rv.put(metricData.getMetricId(), metricData);
            }
        }

        return rv;
    }

    /**
     * Sums getSum over the slices from the first one whose start time is at or after
     * timeSpecifier, read as epoch milliseconds by Date, through to the end of the array.
     */
    public float getSumFromMetricDataTimeslicesAfterSpecificTime(long timeSpecifier)
    {
        //returns the sum of the data provided with MetricData thats under the metricdatatimeslices that are after the given timespecifier datetime
        float sumOfPoints = 0.0f;
        if(this.getDataTimeslices() == null)
        {
            return sumOfPoints;
        }

        Date startTimeForMetricData = new Date(timeSpecifier);
        MetricDataTimeslice[] metricData = this.getDataTimeslices();
        // Latch: once set it stays true, so every later slice is counted even if its own start
        // time is null or earlier. With starts 100, 200, 150 and timeSpecifier 150, counting
        // begins at 200 and the slice at 150 after it is still added.
        boolean foundIndexToStartCoutingFrom = false;

        for(int i = 0; i < metricData.length; ++i)
        {
            MetricDataTimeslice metricDataValues = metricData[i];
            if(metricDataValues.getStartTime() != null
                    && metricDataValues.getStartTime().compareTo(startTimeForMetricData) >= 0)
            {
                foundIndexToStartCoutingFrom = true;
            }

            if(foundIndexToStartCoutingFrom && metricDataValues.getMetricValue() != null)
            {
                // Slices without a MetricValue add nothing; each long sum is widened to float
                // before it is added.
                sumOfPoints += metricDataValues.getMetricValue().getSum();
            }

        }

        return sumOfPoints;
    }

    /**
     * Comparison of metric data instances is the same as comparing metric instances:
     * compare by id.
     */
    @Override
    public int compareTo(MetricData o) {
        // Orders by id only, so two instances with the same id but different slices compare as 0
        // while equals reports them different; a sorted set or map would keep just one of them.
        return Long.compare(metricId, o.metricId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MetricData)) return false;

        MetricData that = (MetricData) o;

        // Frequency is not compared; granularityMinutes stands in for it.
        if (metricId != that.metricId) return false;
        if (!CollectionHelper.arrayEquals(dataTimeslices, that.dataTimeslices)) return false;
        if (granularityMinutes != that.granularityMinutes) return false;
        if (metricName != null ? !metricName.equals(that.metricName) : that.metricName != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, the same scheme as
        // Long.hashCode.
        int result = (int) (metricId ^ (metricId >>> 32));
        result = 31 * result + (metricName != null ? metricName.hashCode() : 0);
        // The cast keeps only the low 32 bits of the granularity.
        result = 31 * result + (int) granularityMinutes;
        result = 31 * result + (dataTimeslices != null ? CollectionHelper.getJavaAlgorithmArrayHashCode(dataTimeslices) : 0);
        return result;
    }
}
