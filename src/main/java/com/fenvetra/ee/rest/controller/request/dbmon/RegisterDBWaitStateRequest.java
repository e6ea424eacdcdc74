/*
 * Gives RegisterDBEntityRequest its wait-state constants: the URL suffix, DTO tag, id tag and
 * display name returned by the overrides. Every constructor forwards to the parent, and the one
 * taking host, port and account name also adds the suffix to the url.
 */
package com.fenvetra.ee.rest.controller.request.dbmon;

import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

import javax.servlet.http.HttpServletRequest;

public class RegisterDBWaitStateRequest extends RegisterDBEntityRequest {
    public static final String REGISTER_DB_WAIT_STATE_URL_SUFFIX = "registerDBWaitState";
    public static final String REGISTER_DB_WAIT_STATE_TAG = "DB_WAIT_STATE";
    public static final String REGISTER_DB_WAIT_STATE_ID_TAG = "DB_WAIT_STATE_ID";
    public static final String DB_WAIT_STATE = "DB Wait State";

    public RegisterDBWaitStateRequest(ILogger logger, String ctrlHostName, int port, String accountName) {
        super(logger, ctrlHostName, port, accountName);
        // With a parent-built url of X, the result is X/registerDBWaitState. Requests built from a
        // servlet request, an execution response or only a logger keep the parent's url.
        this.url += "/" + REGISTER_DB_WAIT_STATE_URL_SUFFIX;
    }

    public RegisterDBWaitStateRequest(HttpServletRequest servlet, ILogger logger) throws RequestReadException {
        super(servlet, logger);
    }

    public RegisterDBWaitStateRequest(IHttpExecutionResponse response, ILogger logger) throws ResponseReadException {
        super(response, logger);
    }

    public RegisterDBWaitStateRequest(ILogger log) {
        super(log);
    }

    @Override
    protected String getURL() {
        // Returns just the suffix; the full url lives in the inherited field.
        return REGISTER_DB_WAIT_STATE_URL_SUFFIX;
    }

    @Override
    public String getDTOTag() {
        return REGISTER_DB_WAIT_STATE_TAG;
    }

    @Override
    protected String getIdTag() {
        return REGISTER_DB_WAIT_STATE_ID_TAG;
    }

    @Override
    protected String getName() {
        return DB_WAIT_STATE;
    }
}
