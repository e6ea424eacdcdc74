/*
 * Event carrying an application id and a set of machine ids, with the account id passed to AEvent
 * fixed at -1.
 */
package com.fenvetra.ee.controller.beans.manage.entitycache;

import com.fenvetra.ee.controller.beans.events.AEvent;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;

import java.util.Set;

public class MetricConfigMapEvent extends AEvent {
	private final Set<Long> machineIds;

	public MetricConfigMapEvent(ApplicationMetricTreeEventType type,
			long appId, Set<Long> machineIds) {
		super(type, -1, appId);
		// The set is stored as given, so later changes made by the caller show through
		// getMachineIds.
		this.machineIds = machineIds;
	}

	/**
	 * @return the machine ids
	 */
	public Set<Long> getMachineIds() {
		return machineIds;
	}

}
