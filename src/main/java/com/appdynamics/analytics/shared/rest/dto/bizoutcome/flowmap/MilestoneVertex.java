/*
 * One milestone in an event detail flow map: whether it was reached, its event type, and
 * drill-down values keyed by field name with untyped Object values.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome.flowmap;

import java.io.Serializable;
import java.util.Map;

public class MilestoneVertex implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean milestoneReached;
    private String eventType;
    private Map<String,Object> drillDownFieldToValue;

    public boolean isMilestoneReached() {
        return milestoneReached;
    }

    public String getEventType() {
        return eventType;
    }

    public Map<String,Object> getDrillDownFieldToValue() {
        return drillDownFieldToValue;
    }
}
