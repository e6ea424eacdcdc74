/*
 * Reads a snapshot upload from the servlet request body into a protocol buffer message. It exposes
 * the component node id, the optional machine snapshot bytes, and the request segment and process
 * snapshot collections converted from the message's repeated bytes fields. The reply is kept in a
 * response builder that starts empty: setPiggyBackObject is the only method here that writes to
 * it, and getResponseMessage builds whatever it holds when called. The logger-only constructor
 * parses nothing and gives empty lists.
 */
package com.fenvetra.ee.controller.servlet.protocolbuffer.request;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.dto.pb.DTOProtocolBuffers;
import com.fenvetra.ee.events.ResponsePiggyBackObject;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.spi.controller.ISnapshotControllerDataRequest;
import com.fenvetra.ee.util.logging.ILogger;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

/**
 * Transaction and process snapshots uploaded as a DTOProtocolBuffers.SnapshotDataRequest
 * ("requestsegmentdata_PB_"). The reply is a SnapshotDataResponse.
 */
public class SnapshotDataProtocolBufferRequest extends AProtocolBufferRequest implements ISnapshotControllerDataRequest
{
    private final DTOProtocolBuffers.SnapshotDataRequest message;
    private final Collection<RequestSegmentData> requestSegmentData;
    private final Collection<ProcessSnapshotData> processSnapshotData;
    private final DTOProtocolBuffers.SnapshotDataResponse.Builder response = DTOProtocolBuffers.SnapshotDataResponse.newBuilder();

    public SnapshotDataProtocolBufferRequest(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
        try {
            // Parses the whole body at once. A malformed body ends the constructor with a
            // RequestReadException naming the request url, so no half-built instance is ever
            // returned.
            this.message = DTOProtocolBuffers.SnapshotDataRequest.parseFrom(getRequestBody());
        }
        catch (InvalidProtocolBufferException e) {
            throw new RequestReadException("Failed to read snapshot data request " + url, e);
        }
        // setAccountKey is called only when the message carries an account key; without one, the
        // account key is left to the base class.
        if (message.hasAccountKey()) {
            setAccountKey(message.getAccountKey());
        }
        // Both collections are converted once, here, from the repeated bytes fields. The getters
        // return these same objects on every call.
        this.requestSegmentData = ProtocolBufferSerialization.fromBytesList(message.getRequestSegmentDataList(), RequestSegmentData.class);
        this.processSnapshotData = ProtocolBufferSerialization.fromBytesList(message.getProcessSnapshotDataList(), ProcessSnapshotData.class);
    }

    public SnapshotDataProtocolBufferRequest(ILogger logger)
    {
        super(logger);
        // On the default instance every has-check is false, so getMachineSnapshotData returns null
        // and getComponentNodeId returns the field's default.
        this.message = DTOProtocolBuffers.SnapshotDataRequest.getDefaultInstance();
        this.requestSegmentData = new ArrayList<RequestSegmentData>();
        this.processSnapshotData = new ArrayList<ProcessSnapshotData>();
    }

    @Override
    protected MessageLite getResponseMessage()
    {
        // Each call builds a new message from the builder's current state. A piggyback set after
        // this call is not in the message it returned.
        return response.build();
    }

    @Override
    public void setPiggyBackObject(ResponsePiggyBackObject piggyBack)
    {
        // A null piggyback leaves the field unset rather than failing.
        if (piggyBack != null) {
            response.setPiggyBack(ProtocolBufferSerialization.toBytes(piggyBack));
        }
    }

    @Override
    public long getComponentNodeId()
    {
        return message.getComponentNodeId();
    }

    @Override
    public Collection<RequestSegmentData> getRequestSegmentData()
    {
        return requestSegmentData;
    }

    @Override
    public Collection<ProcessSnapshotData> getProcessSnapshotData()
    {
        return processSnapshotData;
    }

    @Override
    public byte[] getMachineSnapshotData()
    {
        // Returns null when the field is absent, and an empty array when it is present but empty,
        // so callers can tell the two apart. toByteArray makes a fresh copy on each call.
        return message.hasMachineSnapshotData() ? message.getMachineSnapshotData().toByteArray() : null;
    }
}
