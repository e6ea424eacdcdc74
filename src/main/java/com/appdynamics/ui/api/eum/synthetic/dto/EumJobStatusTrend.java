/*
 * Deprecated holder of a schedule id and its series of EumJobStatusCounts, filled through a
 * Builder that appends one series entry per call; build hands over the builder's list itself.
 */
package com.appdynamics.ui.api.eum.synthetic.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;

import java.util.ArrayList;
import java.util.List;

@Deprecated
@TSCodeGen(exclude = true)
public class EumJobStatusTrend {

    public final String scheduleId;
    public final List<EumJobStatusCounts> series;

    public EumJobStatusTrend(String scheduleId,List<EumJobStatusCounts> series) {
        this.scheduleId = scheduleId;
        this.series = series;
    }

    public static class Builder {
        /**
         * Stays null unless withScheduleId is called, so a built trend can carry a null id.
         */
        public String scheduleId = null;
        public List<EumJobStatusCounts> series = new ArrayList<EumJobStatusCounts>();
        public Builder withScheduleId(String scheduleId) {
            this.scheduleId = scheduleId;
            return this;
        }
        public Builder withJobStatusCount(EumJobStatusCounts item) {
            this.series.add(item);
            return this;
        }
        public EumJobStatusTrend build() {
            return new EumJobStatusTrend(this.scheduleId, this.series);
        }
    }
}
