package com.fenvetra.ee.controller.beans.manage.rca;

import com.fenvetra.ee.controller.api.dto.rca.MLServiceResult;
import com.fenvetra.ee.controller.api.dto.rca.RcaServiceRequest;
import com.fenvetra.ee.controller.api.dto.rca.RcaServiceResult;

import javax.servlet.http.HttpServletRequest;

/**
 * A RCA controller that handles sending to and getting results from a remote rca service endpoint.
 */
public interface RcaSessionHandler {

    /**
     * Send and mark that a rca request session is in progress.
     * @param requestObject request to send
     * @param httpServletRequest of the caller
     * @return generated session guid
     */
    String sendRequest(RcaServiceRequest requestObject, HttpServletRequest httpServletRequest);

    /**
     * Get the rca response for a given session guid
     * @param guid of the session
     * @return result of topological analysis
     */
    RcaServiceResult getResult(String guid);

    /**
     * Update that the given session has an answer.
     * @param result associated with the given session.
     */
    void executionComplete(MLServiceResult result);
}
