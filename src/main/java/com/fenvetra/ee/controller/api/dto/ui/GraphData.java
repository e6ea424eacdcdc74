/*
 * Turns a metric series into an evenly spaced array of Long values with a start time and an
 * interval. One constructor reads the timeslices of a MetricData, another scatters a map of
 * time-keyed values into slots, and a third takes the parts ready-made. calculateTotal then sums
 * the non-null slots.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequencyHelper;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;

import java.util.Iterator;
import java.util.Map;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class GraphData {
    private long startTime;

    private long interval;

    /*
    * One value per interval, the first one at startTime.
    */
    private Long[] data;

    /**
     * A null metricData leaves startTime and interval at 0 and data null. A slice with no value
     * becomes 0 or null, depending on nullToZero. The interval comes from the granularity when the
     * frequency is CUSTOM, and otherwise from MetricDataFrequencyHelper.
     */
    public GraphData(MetricData metricData, boolean nullToZero) {
        if(metricData != null) {
            MetricDataTimeslice[] timeslices = metricData.getDataTimeslices();
            if (timeslices != null && timeslices.length > 0) {
                // Only the first slice sets the start. Later slices are placed by their position
                // in the array, not by their own start times.
                startTime = timeslices[0].getStartTime().getTime();
            }
            if (timeslices != null) {
                data = new Long[timeslices.length];

                for (int i = 0; i < timeslices.length; i++ ) {
                    if (timeslices[i].getMetricValue() != null) {
                        data[i] = timeslices[i].getMetricValue().getValue();
                    } else {
                        if (nullToZero) {
                            data[i] = 0l;
                        } else {
                            data[i] = null;
                        }
                    }
                }
            }

            if (metricData.getFrequency() == MetricDataFrequency.CUSTOM) {
                interval = metricData.getGranularityMinutes();
            } else {
                interval = MetricDataFrequencyHelper.getFrequencyMinutes(metricData.getFrequency());
            }
        }
    }

    public GraphData(MetricData metricData) {
        this(metricData, false/*turn null to 0*/);
    }

    public GraphData(Map<String, Long> values, long start, long interval, boolean nullToZero) {
        // The given start seeds both the minimum and the maximum, so the span always includes it
        // even when no key equals it.
        long maxTime = start;

        Iterator<String> times = values.keySet().iterator();
        while ( times.hasNext() ) {
            // Keys must be decimal time strings, because an unparsable key throws
            // NumberFormatException.
            long time = Long.parseLong(times.next());

            if ( maxTime < time ) {
                maxTime = time;
            }

            if ( start > time ) {
                start = time;
            }
        }

        startTime = start;

        // Example: with start 0, keys 0, 120 and 300, and interval 60, this gives (300 - 0) / 60 +
        // 1 = 6 slots, filled at indexes 0, 2 and 5. An interval of 0 throws ArithmeticException.
        data = new Long[(int) ((maxTime - start) / interval) + 1];

        this.interval = interval;

        times = values.keySet().iterator();
        while ( times.hasNext() ) {
            String timeStr = times.next();
            long time = Long.parseLong(timeStr);

            // Integer division puts a key that falls between slots into the earlier slot. Two such
            // keys can share a slot, and the one iterated last wins.
            int index = (int) ((time - start) / interval);

            data[index] = values.get(timeStr).longValue();
        }

        if (nullToZero) {
            for ( int i=0; i < data.length; i++) {
                if ( data[i] == null) {
                    data[i] = 0l;
                }
            }
        }
    }

    public GraphData(long start, long interval, Long[] data) {
        this.startTime = start;
        this.interval = interval;
        this.data = data;
    }

    public GraphData() {

    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public Long[] getData() {
        return data;
    }

    public void setData(Long[] data) {
        this.data = data;
    }

    /**
     * Treats null slots as 0, and the long sum wraps on overflow.
     */
    public long calculateTotal() {
        long total = 0;

        if(data != null) {

            for(Long val : data) {
                if(val != null) {

                    total += val;

                }
            }
        }

        return total;

    }

}
