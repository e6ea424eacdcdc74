/*
 * Endpoint for task execution requests that answers every one with the same fixed success message.
 */
package com.fenvetra.ee.controller.servlet.handlers;

import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.shared.MappedContextualLoggingType;
import com.fenvetra.ee.rest.RESTResponse;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.TaskExecutionRequest;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@MappedContextualLoggingType(ContextualLoggingType.TASK_EXECUTION)
public class TaskHandler extends AControllerAgentServletHandler<TaskExecutionRequest> {

    public TaskHandler(Context context) {
        super(context);
    }

    @Override
    public String getURIIdentifier() {
        return "taskexecution";
    }

    @Override
    protected void _handleRequest(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException, RequestReadException, ServerException {
        // The request is never parsed and the URI is ignored; the same success text is sent each
        // time, using the legacy logger.
        RESTResponse.sendSuccessResponse(response, "Handled Task Request.", getLegacyLogger());
    }

    @Override
    protected String getRequestProcessFailureMessage() {
        return "Failed handling task request. ";
    }
}
