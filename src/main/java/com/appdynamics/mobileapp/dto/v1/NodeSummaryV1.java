/*
 * Serializable, setter-only summary row for one node, holding its name, id and state string plus
 * its call, error and response time figures.
 */
package com.appdynamics.mobileapp.dto.v1;

import java.io.Serializable;

public class NodeSummaryV1 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private long id;
    /**
     * state is a free string with no check on its value, and it stays null if never set.
     */
    private String state;
    /**
     * All figures are float, so counts above 16,777,216 lose exactness; for example, 16,777,217
     * calls is stored as 16,777,216.
     */
    private float numberOfCalls;
    private float callsPerMinute;
    private float errorsPerMinute;
    private float numberOfErrors;
    private float averageResponseTime;

    public void setName(String name) {
        this.name = name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setNumberOfCalls(float numberOfCalls) {
        this.numberOfCalls = numberOfCalls;
    }

    public void setCallsPerMinute(float callsPerMinute) {
        this.callsPerMinute = callsPerMinute;
    }

    public void setErrorsPerMinute(float errorsPerMinute) {
        this.errorsPerMinute = errorsPerMinute;
    }

    public void setNumberOfErrors(float numberOfErrors) {
        this.numberOfErrors = numberOfErrors;
    }

    public void setAverageResponseTime(float averageResponseTime) {
        this.averageResponseTime = averageResponseTime;
    }
}
