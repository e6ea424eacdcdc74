package com.appdynamics.metricbrowser.event;

import com.fenvetra.ee.controller.beans.events.AEvent;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;

/**
 * A machine was updated or deleted. It belongs to an account, not to one application, so the
 * application id is -1.
 */
public class MachineInstanceMetricTreeEvent extends AEvent {

    private final long machineId;

    public MachineInstanceMetricTreeEvent(ApplicationMetricTreeEventType type, long accountId, long machineId) {
        super(type, accountId, -1L);
        this.machineId = machineId;
    }

    public long getMachineId() {
        return machineId;
    }
}
