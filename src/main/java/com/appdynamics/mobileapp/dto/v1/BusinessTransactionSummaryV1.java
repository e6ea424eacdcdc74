/*
 * Serializable, setter-filled summary row for one business transaction. It holds identity (id,
 * name, component id and component name), the overflow and group flags, and the entry point type,
 * plus call and error figures with a performance state label. Only the name, the overflow flag and
 * the component name can be read back through getters.
 */
package com.appdynamics.mobileapp.dto.v1;

import java.io.Serializable;

public class BusinessTransactionSummaryV1 implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private long componentId;
    private boolean overflowBT;
    /**
     * entryPointType is a free string with no check on its value, and the same holds for
     * performanceState.
     */
    private String entryPointType;
    private String applicationComponentName;
    private boolean group;
    /**
     * Rates, averages and counts are all float, so whole counts above 16,777,216 lose exactness;
     * for example, 16,777,217 stored here reads back as 16,777,216.
     */
    private float callsPerMinute;
    private float averageResponseTime;
    private float errorsPerMinute;
    private float numberOfCalls;
    private float numberOfErrors;
    private String performanceState;
    /**
     * errorPercentage is set on its own and is not worked out here from numberOfErrors and
     * numberOfCalls, so callers that need the three to agree must set them consistently.
     */
    private float errorPercentage;

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setComponentId(long componentId) {
        this.componentId = componentId;
    }

    public boolean getOverflowBT() {
        return overflowBT;
    }

    public void setOverflowBT(boolean overflowBT) {
        this.overflowBT = overflowBT;
    }

    public void setEntryPointType(String entryPointType) {
        this.entryPointType = entryPointType;
    }

    public String getApplicationComponentName() {
        return applicationComponentName;
    }

    public void setApplicationComponentName(String applicationComponentName) {
        this.applicationComponentName = applicationComponentName;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public void setCallsPerMinute(float callsPerMinute) {
        this.callsPerMinute = callsPerMinute;
    }

    public void setAverageResponseTime(float averageResponseTime) {
        this.averageResponseTime = averageResponseTime;
    }

    public void setErrorsPerMinute(float errorsPerMinute) {
        this.errorsPerMinute = errorsPerMinute;
    }

    public void setNumberOfCalls(float numberOfCalls) {
        this.numberOfCalls = numberOfCalls;
    }

    public void setNumberOfErrors(float numberOfErrors) {
        this.numberOfErrors = numberOfErrors;
    }

    public void setPerformanceState(String performanceState) {
        this.performanceState = performanceState;
    }

    public void setErrorPercentage(float errorPercentage) {
        this.errorPercentage = errorPercentage;
    }
}
