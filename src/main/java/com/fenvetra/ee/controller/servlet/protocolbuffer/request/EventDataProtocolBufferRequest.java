/*
 * Parses an agent's event upload and holds the reply to it. The servlet constructor parses the
 * body once, takes the account key when present and deserializes every event entry up front. The
 * controller reads the events through getEvents and may attach a piggyback object.
 * getResponseMessage then builds the reply from the builder as it stands at that point.
 */
package com.fenvetra.ee.controller.servlet.protocolbuffer.request;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.fenvetra.ee.dto.pb.DTOProtocolBuffers;
import com.fenvetra.ee.events.AgentEventData;
import com.fenvetra.ee.events.ResponsePiggyBackObject;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.spi.controller.IEventControllerDataRequest;
import com.fenvetra.ee.util.logging.ILogger;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Agent events uploaded as a DTOProtocolBuffers.EventDataRequest ("events_PB_"). The reply is an
 * EventDataResponse.
 */
public class EventDataProtocolBufferRequest extends AProtocolBufferRequest implements IEventControllerDataRequest
{
    /**
     * The parsed upload, or the protocol buffer default instance for the logger-only constructor,
     * so getComponentNodeId then returns 0.
     */
    private final DTOProtocolBuffers.EventDataRequest message;
    private final List<AgentEventData> events;
    private final DTOProtocolBuffers.EventDataResponse.Builder response = DTOProtocolBuffers.EventDataResponse.newBuilder();

    public EventDataProtocolBufferRequest(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
        try {
            this.message = DTOProtocolBuffers.EventDataRequest.parseFrom(getRequestBody());
        }
        catch (InvalidProtocolBufferException e) {
            // A malformed body is reported as RequestReadException carrying the request url.
            throw new RequestReadException("Failed to read event data request " + url, e);
        }
        if (message.hasAccountKey()) {
            setAccountKey(message.getAccountKey());
        }
        // One AgentEventData per entry, in upload order. An entry that cannot be read fails
        // construction with RequestReadException, and an empty entry becomes a null element.
        this.events = ProtocolBufferSerialization.fromBytesList(message.getEventsList(), AgentEventData.class);
    }

    public EventDataProtocolBufferRequest(ILogger logger)
    {
        super(logger);
        this.message = DTOProtocolBuffers.EventDataRequest.getDefaultInstance();
        this.events = new ArrayList<AgentEventData>();
    }

    @Override
    protected MessageLite getResponseMessage()
    {
        return response.build();
    }

    @Override
    public void setPiggyBackObject(ResponsePiggyBackObject piggyBack)
    {
        // A null piggyback keeps any earlier one in the reply.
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
    public long getMachine()
    {
        // Without a machine id this is 0. Otherwise the text must be a decimal long, so "1234"
        // gives 1234 and anything else throws NumberFormatException.
        return machineId == null ? 0L : Long.parseLong(machineId);
    }

    @Override
    public List<AgentEventData> getEvents()
    {
        // The same list on every call, so changes by one caller are seen by the others.
        return events;
    }
}
