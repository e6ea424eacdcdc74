/*
 * Adds to an agent event the id of the machine it concerns. The full constructor passes the core
 * fields on to AgentEventData and sets that id, while the no-argument constructor leaves it 0.
 */
package com.fenvetra.ee.events;

import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;

import java.util.Map;

/**
 * An event of a machine.
 */
public class MachineEventData extends AgentEventData
{
    private static final long serialVersionUID = 1L;

    private long machineID;

    public MachineEventData()
    {
    }

    public MachineEventData(long timestamp, NotificationSeverity severity, EventType type, Map<String, String> eventDetails,
                            String summary, long machineID)
    {
        super(timestamp, severity, type, eventDetails, summary);
        this.machineID = machineID;
    }

    public long getMachineID()
    {
        return machineID;
    }

    public void setMachineID(long machineID)
    {
        this.machineID = machineID;
    }
}
