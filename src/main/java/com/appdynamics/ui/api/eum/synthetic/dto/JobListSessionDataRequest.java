/*
 * Asks for the chosen fields across the listed schedule ids of one application within the given
 * timestamps.
 */
package com.appdynamics.ui.api.eum.synthetic.dto;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public class JobListSessionDataRequest {

    /**
     * The no-argument form leaves nothing null: a zero app id, empty arrays and an all-zero
     * timestamp object.
     */
    public JobListSessionDataRequest() {
        this.appId = 0L;
        this.scheduleIds = new String[0];
        this.fields = new JobListSessionDataFields[0];
        this.timestamps = new JobListRequestTimestamps();
    }

    /**
     * Stores the given references as they are, so null arguments stay null.
     */
    public JobListSessionDataRequest(
        long appId, String[] scheduleIds, JobListSessionDataFields[] fields, JobListRequestTimestamps timestamps) {
        this.appId = appId;
        this.scheduleIds = scheduleIds;
        this.fields = fields;
        this.timestamps = timestamps;
    }

    public long appId;
    public String[] scheduleIds;
    public JobListSessionDataFields[] fields;
    public JobListRequestTimestamps timestamps;
}
