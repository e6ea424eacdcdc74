package com.fenvetra.ee.controller.beans.manage.entitycache;

import com.fenvetra.ee.controller.beans.events.AEvent;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class MachineLifecycleEvent extends AEvent {
    private final long machineId ;
    private final boolean allMachinesStateChanged;

    /**
     * If this constructor is used to create the event, the event
     * handler will reload all machines, else it will preload a single machine
     */
    public MachineLifecycleEvent() {
        // Account ID -1 and machine ID 0 go with the all-machines flag; the handler branches on
        // the flag, not on the IDs.
        super(ApplicationMetricTreeEventType.ADD, -1, 0);
        this.machineId = 0;
        this.allMachinesStateChanged = true;
    }

    public MachineLifecycleEvent(ApplicationMetricTreeEventType type, long accountId, long machineId){
        super(type, accountId, 0);
        this.machineId = machineId;
        this.allMachinesStateChanged = false;
    }

    /**
     * Always requests synchronous handling, whatever the event type.
     */
    @Override
	public  boolean handleSynchronously(){
		return true;
	}

    @Override
    public String toString() {
        return super.toString() + ", all machines: " + isAllMachinesStateChanged() + ", machine Id: " + getMachineId();
    }
}
