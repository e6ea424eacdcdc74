/*
 * Stores a batch of events of one AgentEventData subtype, tagged with application, node and
 * machine ids.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.events.AgentEventData;

public interface IEventReceiverManager
{
    <T extends AgentEventData> void saveEvents(T[] agentEventData, long applicationId, long nodeId, long machineId)
            throws ServerException;
}
