/*
 * Pairs a schedule id with one numeric query result, such as a field's computed value.
 */
package com.appdynamics.ui.api.eum.synthetic.dto;

public class JobListSessionQueryData {
    public JobListSessionQueryData(String scheduleId, double value) {
        this.scheduleId = scheduleId;
        this.value = value;
    }

    public String scheduleId;
    public double value;
}
