/*
 * Handles one-way agent calls by parsing and validating the incoming payload, then writing back a
 * payload whose list of controller tasks is empty. Exceptions in the request phase are logged and
 * swallowed, so the reply is still written. Exceptions while writing the reply are logged and
 * rethrown as IOException. Agent responses found in a payload only produce a warning.
 */
package com.fenvetra.ee.controller.servlet.handlers;

import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.shared.MappedContextualLoggingType;
import com.fenvetra.ee.rest.controller.request.OneWayAgentPayloadRequest;
import com.fenvetra.ee.transport.onewayagent.RequestWrapper;
import com.fenvetra.ee.util.logging.ILogger;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@MappedContextualLoggingType(ContextualLoggingType.ONE_WAY_AGENT)
public class OneWayAgentHandler extends AControllerAgentServletHandler<OneWayAgentPayloadRequest> {


    public OneWayAgentHandler(Context context) {
        super(context);
    }


    @Override
    public String getURIIdentifier() {
       return OneWayAgentPayloadRequest.ONE_WAY_AGENT_PAYLOAD_SUFFIX;
    }


    @Override
    protected void _handleRequest(String uri, final HttpServletRequest request, final HttpServletResponse response) throws IOException {


        ILogger logger = getLegacyLogger();

        // Any exception here, including a parse error, is logged but does not stop the reply
        // below.
        try {

            OneWayAgentPayloadRequest oneWayAgentRequest = new OneWayAgentPayloadRequest(request, logger);
            // Started from the parsed request, before validation runs.
            startContextualLoggingIfApplicable(oneWayAgentRequest);

            if(sendFailureResponseIfValidationFails(oneWayAgentRequest, response, true, true)) {
                // A failed validation returns here and skips the empty reply, while an exception
                // in this block does not.
                return;
            }

            if(oneWayAgentRequest.containsAgentResponses()) {

                //Transport of agent responses is deprecated - so we are not expecting agent responses
                getContextualLogger().warn("The one way agent feature has been deprecated, agent responses are unexpected: " + uri);

            }


        } catch(Exception e) {
            getContextualLogger().error("Failed handling one way agent request: " + uri, e);
        }

        // No controller tasks are passed along to one way agents.
        List<RequestWrapper> controllerRequests = Collections.emptyList();


        try {

            // The reply is a separate payload built with the logger-only constructor, not the
            // parsed request object.
            OneWayAgentPayloadRequest oneWayAgentResponse = new OneWayAgentPayloadRequest(logger);
            setContextualLoggingAttribute(oneWayAgentResponse);
            oneWayAgentResponse.setControllerRequests(controllerRequests);

            oneWayAgentResponse.writeToResponse(response);


        } catch(Exception e) {

            getContextualLogger().error("Failed handling one way agent response: " + uri, e);
            // An IOException is rethrown as it is and anything else is wrapped, so callers see an
            // IOException for any exception raised while writing the reply.
            if(e instanceof IOException) {
                throw (IOException)e;
            }

            throw new IOException("Unexpected exception while handling one way agent response", e);

        }



    }


    @Override
    protected String getRequestProcessFailureMessage() {
        return "Failed handling one way agent response: ";
    }


}
