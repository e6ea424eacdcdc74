/*
 * Handles the agent's transient event channel. It validates the decoded payload and hands the
 * uploaded events to the transient event manager. It then replies with the ids of sessions that
 * closed, plus any new operations and closed-session events held for the sending node. Any
 * exception after the payload is read becomes an error reply carrying the exception message
 * instead of propagating.
 */
package com.fenvetra.ee.controller.servlet.handlers;

import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.agent.event.ITransientEventManagerInternal;
import com.fenvetra.ee.controller.beans.shared.MappedContextualLoggingType;
import com.fenvetra.ee.controller.servlet.protocolbuffer.request.TransientEventDataProtoBufRequest;
import com.fenvetra.ee.events.TransientEventData;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.TransientEventDataRequest;
import com.fenvetra.ee.rest.controller.request.spi.controller.ITransientEventControllerDataRequest;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@MappedContextualLoggingType(ContextualLoggingType.TRANSIENT_CHANNEL)
public class TransientEventHandler extends AControllerAgentServletHandler<ITransientEventControllerDataRequest> {

    /**
     * Global bean fetched once in the constructor; it both consumes incoming events and supplies
     * the events added to each reply.
     */
    private final ITransientEventManagerInternal teMgr;

    public TransientEventHandler(Context context) {
        super(context);
        teMgr = context.getGlobalBeanInstance(ITransientEventManagerInternal.class);
    }

    @Override
    public String getURIIdentifier() {
        return "transient-channel";
    }

    @Override
    protected void _handleRequest(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException, RequestReadException, ServerException {

        ITransientEventControllerDataRequest tedRequest = getPayloadRequest();
        ITransientEventControllerDataRequest tedResponse = getPayloadResponse();

        try {
            // When validation reports failure, the method returns without touching the manager, so
            // no events from a rejected payload are processed.
            if (sendFailureResponseIfValidationFails(tedRequest, response, false, false)) {
                return;
            }

            Set<String> closedSessionIds = teMgr.processTransientEvent(tedRequest.getEvents());
            tedResponse.addClosedSessionIds(closedSessionIds);
            // The true argument is passed on every request from this handler, and new operations
            // are looked up by the node id the payload carries.
            tedResponse.addEvents(teMgr.getNewOperations(tedRequest.getComponentNodeId(), true));

            // We add all closed sessions to the response.
            List<TransientEventData> closedSessions = teMgr.getClosedSessionsforNode(tedRequest.getComponentNodeId());
            // Null and empty lists are both skipped, so nothing extra is added for a node with no
            // closed sessions.
            if (closedSessions != null && closedSessions.size() != 0) {
                tedResponse.addEvents(closedSessions);
            }

            tedResponse.sendSuccessMessage(response, "Success", false);
        } catch (Exception e) {
            tedResponse.sendErrorMessage(response, e.getMessage());
        }
    }

    @Override
    protected String getRequestProcessFailureMessage() {
        return "Failed to handle the Transient Events.";
    }

    @Override
    protected boolean isBinaryRequest() {
        return true;
    }

    @Override
    protected Class getRequestPayloadClass(HttpServletRequest request) {
        // Only one protocol buffer form is recognised here; every other request is read as the
        // non-protobuf request class.
        if (isProtocolBufferRequest(request)) {
            return TransientEventDataProtoBufRequest.class;
        }
        return TransientEventDataRequest.class;
    }
}
