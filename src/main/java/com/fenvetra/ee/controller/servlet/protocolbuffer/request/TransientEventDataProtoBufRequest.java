/*
 * Reads a transient event upload from the servlet request body and keeps the received events in a
 * list. The controller then adds outgoing events and closed session ids through addEvents and
 * addClosedSessionIds. Those go into a response builder, which getResponseMessage builds on demand
 * together with any piggyback. The logger-only constructor parses nothing and starts with an
 * empty, appendable event list.
 */
package com.fenvetra.ee.controller.servlet.protocolbuffer.request;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.fenvetra.ee.dto.pb.DTOProtocolBuffers;
import com.fenvetra.ee.events.ResponsePiggyBackObject;
import com.fenvetra.ee.events.TransientEventData;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.spi.controller.ITransientEventControllerDataRequest;
import com.fenvetra.ee.util.logging.ILogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Transient events exchanged with an agent as DTOProtocolBuffers.TransientEventDataRequest and
 * TransientEventDataResponse ("transientevents_PB_"). The reply carries the events for the agent
 * and the ids of the sessions closed on the controller.
 */
public class TransientEventDataProtoBufRequest extends AProtocolBufferRequest implements ITransientEventControllerDataRequest
{
    private final DTOProtocolBuffers.TransientEventDataRequest message;
    private final List<TransientEventData> events;
    private final DTOProtocolBuffers.TransientEventDataResponse.Builder response = DTOProtocolBuffers.TransientEventDataResponse.newBuilder();

    public TransientEventDataProtoBufRequest(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
        try {
            // Parse failure becomes a RequestReadException carrying the request url, and the
            // instance is never created.
            this.message = DTOProtocolBuffers.TransientEventDataRequest.parseFrom(getRequestBody());
        }
        catch (InvalidProtocolBufferException e) {
            throw new RequestReadException("Failed to read transient event request " + url, e);
        }
        if (message.hasAccountKey()) {
            setAccountKey(message.getAccountKey());
        }
        // The same list that addEvents later appends to, so getEvents reflects both received and
        // added events.
        this.events = ProtocolBufferSerialization.fromBytesList(message.getEventsList(), TransientEventData.class);
    }

    public TransientEventDataProtoBufRequest(ILogger logger)
    {
        super(logger);
        this.message = DTOProtocolBuffers.TransientEventDataRequest.getDefaultInstance();
        // A fresh ArrayList, so addEvents can append to it on this path.
        this.events = new ArrayList<TransientEventData>();
    }

    @Override
    protected MessageLite getResponseMessage()
    {
        // Built from the builder's current content on each call. Events or session ids added
        // afterwards are not in the returned message.
        return response.build();
    }

    @Override
    public void setPiggyBackObject(ResponsePiggyBackObject piggyBack)
    {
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
    public List<TransientEventData> getEvents()
    {
        return events;
    }

    @Override
    public void addEvents(List<TransientEventData> events)
    {
        // Added events go into both the local list and the reply, but received events never enter
        // the reply. For example, with 2 received events, one call adding 3 leaves getEvents at 5
        // while the reply holds 3. Null is ignored, and repeated calls append again without
        // removing duplicates.
        if (events != null) {
            this.events.addAll(events);
            response.addAllEvents(ProtocolBufferSerialization.toBytesList(events));
        }
    }

    @Override
    public void addClosedSessionIds(Set<String> closedSessionIds)
    {
        // Null is ignored. The Set removes duplicates within one call only; an id passed in two
        // calls appears twice in the reply.
        if (closedSessionIds != null) {
            response.addAllClosedSessionIds(closedSessionIds);
        }
    }
}
