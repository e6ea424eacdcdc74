package com.fenvetra.ee.rest.controller.request.spi.controller;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.rest.controller.request.spi.IAgentRequest;
import com.fenvetra.ee.rest.controller.request.spi.IAppAgentRequest;

import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.util.Collection;

/**
 * Snapshots uploaded by an agent: request segments, process snapshots and (machine agents)
 * machine snapshots.
 */
public interface ISnapshotControllerDataRequest extends IControllerRequest, IAgentRequest, IAppAgentRequest
{
    String getAccessKey();

    String getAccountKey();

    Collection<RequestSegmentData> getRequestSegmentData();

    Collection<ProcessSnapshotData> getProcessSnapshotData();

    /**
     * @return the serialized machine snapshots, or null when there are none
     */
    byte[] getMachineSnapshotData();

    void sendSuccessMessage(HttpServletResponse response, String message, boolean log) throws IOException;
}
