/*
 * Serializable, setter-only summary row for one tier. It holds the name, id, node count and state,
 * the node counts per health level, and the call, error and response time figures.
 */
package com.appdynamics.mobileapp.dto.v1;

import java.io.Serializable;

public class TierSummaryV1 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private long id;
    private int numberOfNodes;
    private String state;
    /**
     * The three health counts are set apart from numberOfNodes and are not checked against it
     * here; for example, 5 nodes with 2 normal, 1 warning and 1 critical is stored as given.
     */
    private int nodeHealthNormal;
    private int nodeHealthWarning;
    private int nodeHealthCritical;
    /**
     * Call and error figures are float, exact only up to 16,777,216, and larger whole counts round
     * to the nearest float value.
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

    public void setNumberOfNodes(int numberOfNodes) {
        this.numberOfNodes = numberOfNodes;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setNodeHealthNormal(int nodeHealthNormal) {
        this.nodeHealthNormal = nodeHealthNormal;
    }

    public void setNodeHealthWarning(int nodeHealthWarning) {
        this.nodeHealthWarning = nodeHealthWarning;
    }

    public void setNodeHealthCritical(int nodeHealthCritical) {
        this.nodeHealthCritical = nodeHealthCritical;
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
