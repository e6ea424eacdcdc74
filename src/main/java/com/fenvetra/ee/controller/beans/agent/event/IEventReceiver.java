package com.fenvetra.ee.controller.beans.agent.event;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.events.AgentEventData;
import com.fenvetra.ee.util.logging.ILogger;

import java.util.List;
import java.util.Set;

public interface IEventReceiver {
	/**
	 * Saves the given events.
	 *
	 * @param events         the events to persist
	 * @param applicationId  the application of the events, or 0
	 * @param nodeId
	 */

	public <T extends AgentEventData> void saveEvents(List<T> events, long applicationId, long nodeId, long machineId, ILogger log)
			throws ServerException;


	/**
	 * @return set of accountIds. One or more of the accounts could have the event overflow condition.
	 */
	public Set<Long> createPerAccountEventUploadLimitedEventsIfNecessary() throws ServerException;
}
