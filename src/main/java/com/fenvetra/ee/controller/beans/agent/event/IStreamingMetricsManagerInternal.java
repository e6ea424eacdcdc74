/*
 * Local EJB contract, extending the public streaming metrics service, for streaming chosen metric
 * ids of a node: starting, paged fetches of sequenced data, agent uploads as transient event data,
 * and purging buffers.
 */
package com.fenvetra.ee.controller.beans.agent.event;

import com.fenvetra.ee.controller.api.dto.SequencedMetricDataForNode;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IStreamingMetricsManager;
import com.fenvetra.ee.events.TransientEventData;

import javax.ejb.Local;

@Local
public interface IStreamingMetricsManagerInternal extends IStreamingMetricsManager
{
    void startStreamingMetricsForNode(long nodeId, Long[] metricIds) throws ServerException;

    /**
     * The sequence id and page size are boxed Longs, so either may be null.
     */
    SequencedMetricDataForNode getNextMetricData(long nodeId, Long droppedOrClosedSequenceId, Long itemsPerPage) throws ServerException;

    void uploadStreamingMetricsDataFromAgent(TransientEventData transientEventData) throws ServerException;

    void purgeMetricBuffers();

}
