/*
 * Carries one agent upload of snapshot data: request segments, process snapshots, raw machine
 * snapshot bytes and transaction snapshots, each under its own string key in the inherited
 * payload, plus the node id as text. Unlike the metric and event requests, each collection and
 * byte array getter here returns null when its key is absent, so readers must check for null. The
 * collection setters store a copied ArrayList, while the byte array is stored as given.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionSnapshot;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.spi.controller.ISnapshotControllerDataRequest;
import com.fenvetra.ee.util.logging.ILogger;
import java.util.ArrayList;
import java.util.Collection;
import javax.servlet.http.HttpServletRequest;

/**
 * Snapshots uploaded by an agent (binary form).
 */
public class SnapshotDataBinaryRequest extends ABinaryControllerRequest implements ISnapshotControllerDataRequest
{
    public static final String SNAPSHOTDATABINARYREQUEST_URL_SUFFIX = "snapshotdata";

    private static final String COMPONENT_NODE_ID_KEY = "component-node-id";
    private static final String REQUEST_SEGMENT_DATA_KEY = "request-segment-data";
    private static final String PROCESS_SNAPSHOT_DATA_KEY = "process-snapshot-data";
    private static final String MACHINE_SNAPSHOT_DATA_KEY = "machine-snapshot-data";
    private static final String SNAPSHOTS_KEY = "snapshots";

    public SnapshotDataBinaryRequest(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
    }

    public SnapshotDataBinaryRequest(ILogger logger)
    {
        super(logger);
    }

    public SnapshotDataBinaryRequest(String controllerHost, int port, String machineId, ILogger logger)
    {
        super(controllerHost, port, machineId, logger);
        this.url += "/" + SNAPSHOTDATABINARYREQUEST_URL_SUFFIX;
    }

    @Override
    protected String getName()
    {
        return "SnapshotDataBinaryRequest";
    }

    @Override
    public long getComponentNodeId()
    {
        Object id = payload.get(COMPONENT_NODE_ID_KEY);
        // An absent id reads as 0. The id is stored as text, so non-numeric text makes
        // Long.parseLong throw NumberFormatException.
        return id == null ? 0L : Long.parseLong(id.toString());
    }

    public void setComponentNodeId(String componentNodeId)
    {
        payload.put(COMPONENT_NODE_ID_KEY, componentNodeId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<RequestSegmentData> getRequestSegmentData()
    {
        // Returns null when no segments were set. The cast is unchecked, so an element of the
        // wrong type fails only when it is used.
        return (Collection<RequestSegmentData>) payload.get(REQUEST_SEGMENT_DATA_KEY);
    }

    public void setRequestSegmentData(Collection<RequestSegmentData> requestSegmentData)
    {
        // Copies into a new ArrayList, so the caller's collection can change afterwards without
        // effect here; null makes the copy throw NullPointerException.
        payload.put(REQUEST_SEGMENT_DATA_KEY, new ArrayList<>(requestSegmentData));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<ProcessSnapshotData> getProcessSnapshotData()
    {
        return (Collection<ProcessSnapshotData>) payload.get(PROCESS_SNAPSHOT_DATA_KEY);
    }

    public void setProcessSnapshotData(Collection<ProcessSnapshotData> processSnapshotData)
    {
        payload.put(PROCESS_SNAPSHOT_DATA_KEY, new ArrayList<>(processSnapshotData));
    }

    @Override
    public byte[] getMachineSnapshotData()
    {
        // Stored and returned by reference, so changes to the array after it is set show up here.
        return (byte[]) payload.get(MACHINE_SNAPSHOT_DATA_KEY);
    }

    public void setMachineSnapshotData(byte[] machineSnapshotData)
    {
        payload.put(MACHINE_SNAPSHOT_DATA_KEY, machineSnapshotData);
    }

    /**
     * @return the transaction snapshots sent by older agents instead of request segments
     */
    @SuppressWarnings("unchecked")
    public Collection<TransactionSnapshot> getSnapshots()
    {
        return (Collection<TransactionSnapshot>) payload.get(SNAPSHOTS_KEY);
    }

    public void setSnapshots(Collection<TransactionSnapshot> snapshots)
    {
        // Copied like the other collections, and a null argument makes the copy throw
        // NullPointerException.
        payload.put(SNAPSHOTS_KEY, new ArrayList<>(snapshots));
    }
}
