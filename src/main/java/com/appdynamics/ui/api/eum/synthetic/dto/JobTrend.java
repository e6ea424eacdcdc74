/*
 * Per-schedule availability trend whose status buckets are keyed by integers, each bucket holding
 * counts per status.
 */
package com.appdynamics.ui.api.eum.synthetic.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Map;

@UiCodeGen
@TSCodeGen(exclude = true)
public class JobTrend {

    public String scheduleId;
    /**
     * A key with no entry has no bucket, so a lookup returns null rather than an empty bucket.
     */
    public Map<Integer, JobTrendStatusBucket> availabilityStatusBuckets;

    public JobTrend(String scheduleId, Map<Integer, JobTrendStatusBucket> availabilityStatusBuckets) {
        this.scheduleId = scheduleId;
        this.availabilityStatusBuckets = availabilityStatusBuckets;
    }
}
