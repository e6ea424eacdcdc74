/*
 * Deprecated pairing of one job status with per-interval counts, built through a fluent Builder;
 * the built object keeps the builder's list reference rather than a copy.
 */
package com.appdynamics.ui.api.eum.synthetic.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;

import java.util.ArrayList;
import java.util.List;

@Deprecated
@TSCodeGen(exclude = true)
public class EumJobStatusCounts {

    public EumJobStatusCounts(EumJobStatus eumJobStatus,List<Integer> statusCountsPerInterval) {
        this.eumJobStatus = eumJobStatus;
        this.statusCountsPerInterval = statusCountsPerInterval;
    }

    public final EumJobStatus eumJobStatus;
    public final List<Integer> statusCountsPerInterval;

    public static class Builder {
        EumJobStatus eumJobStatus;
        public List<Integer> statusCountsPerInterval = new ArrayList<Integer>();

        public Builder withEumJobStatus(EumJobStatus eumJobStatus) {
            this.eumJobStatus = eumJobStatus;
            return this;
        }
        /**
         * Appends to the list the builder holds now, which after withStatusCounts is the caller's
         * own list.
         */
        public Builder withStatusCount(Integer statusCount) {
            this.statusCountsPerInterval.add(statusCount);
            return this;
        }
        /**
         * Replaces the list instead of merging, so earlier counts are dropped; if the given list
         * is unmodifiable, later withStatusCount calls throw.
         */
        public Builder withStatusCounts(List<Integer> statusCounts) {
            this.statusCountsPerInterval = statusCounts;
            return this;
        }
        public EumJobStatusCounts build() {
            return new EumJobStatusCounts(this.eumJobStatus, this.statusCountsPerInterval);
        }
    }


}
