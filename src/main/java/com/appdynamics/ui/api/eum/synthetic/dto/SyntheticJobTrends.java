/*
 * Response container pairing a list of time buckets with per-schedule job trends; both lists start
 * empty, not null, until reassigned.
 */
package com.appdynamics.ui.api.eum.synthetic.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.ArrayList;
import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class SyntheticJobTrends {

    public List<JobTrendTimeBucket> timeBuckets = new ArrayList<>();
    public List<JobTrend> jobTrends = new ArrayList<>();
}
