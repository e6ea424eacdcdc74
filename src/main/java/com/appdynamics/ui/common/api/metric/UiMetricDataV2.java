/*
 * One metric's series: its id, name and granularity, with an ordered list of timeslices.
 */
package com.appdynamics.ui.common.api.metric;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

@UiCodeGen
public class UiMetricDataV2 {

    public long metricId;
    public long granularity;
    public String metricName;
    public List<UiMetricDataTimesliceV2> dataTimeslices;
}
