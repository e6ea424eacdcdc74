/*
 * One row of status-trend data: for a schedule id, a timestamp kept as a string, a status name and
 * a count for that status.
 */
package com.appdynamics.ui.api.eum.synthetic.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;

@TSCodeGen(exclude = true)
public class SyntheticJobStatusTrendData {

    public String scheduleId;
    public String timestamp;
    public String status;
    public int count;

    public SyntheticJobStatusTrendData(String scheduleId, String timestamp, String status, int count) {
        this.scheduleId = scheduleId;
        this.timestamp = timestamp;
        this.status = status;
        this.count = count;
    }
}
