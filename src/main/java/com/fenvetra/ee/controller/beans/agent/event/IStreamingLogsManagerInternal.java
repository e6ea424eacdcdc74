/*
 * Local EJB contract, extending the public streaming logs service, for polling logs on a node. It
 * covers starting with file name and regex pairs, fetching the next sequenced log data, accepting
 * agent uploads as transient event data, and purging buffers.
 */
package com.fenvetra.ee.controller.beans.agent.event;

import com.fenvetra.ee.controller.api.dto.SequencedLogDataForNode;
import com.fenvetra.ee.controller.api.dto.transientoperations.TailLogsOnNodeParametersFileNameAndRegex;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IStreamingLogsManager;
import com.fenvetra.ee.events.TransientEventData;

import javax.ejb.Local;

@Local
public interface IStreamingLogsManagerInternal extends IStreamingLogsManager
{

    void startPollingLogsForNode(long nodeId, TailLogsOnNodeParametersFileNameAndRegex[] logFilesAndRegexes) throws ServerException;

    /**
     * droppedOrClosedNodeId is a boxed Long, so callers may pass null.
     */
    SequencedLogDataForNode getNextLogs(long nodeId, String schemaName, Long droppedOrClosedNodeId) throws ServerException;

    void uploadStreamingLogsDataFromAgent(TransientEventData transientEventData) throws ServerException;

    void purgeLogBuffers();

}
