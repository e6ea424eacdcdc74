/*
 * Public statistics for one timeslice: long aggregates, int counts, a range flag and a double
 * standard deviation.
 */
package com.appdynamics.ui.common.api.metric;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public class UiMetricValueV2 {
    public long value;
    public long min;
    public long max;
    public long current;
    public long sum;
    public long count;
    public boolean useRange;
    public int groupCount;
    public double standardDeviation;
    public int occurrences;
}
