/*
 * Gives RegisterDBEntityRequest its session-specific constants: the URL suffix, DTO tag, id tag
 * and display name returned by the overrides. All four constructors delegate to the parent, and
 * only the one taking host, port and account name also extends the url.
 */
package com.fenvetra.ee.rest.controller.request.dbmon;

import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

import javax.servlet.http.HttpServletRequest;

public class RegisterDBSessionRequest extends RegisterDBEntityRequest {
    public static final String REGISTER_DB_SESSION_URL_SUFFIX = "registerDBSession";
    public static final String REGISTER_DB_SESSION_TAG = "DB_SESSION";
    public static final String REGISTER_DB_SESSION_ID_TAG = "DB_SESSION_ID";
    public static final String DB_SESSION = "DB Session";

    public RegisterDBSessionRequest(ILogger logger, String ctrlHostName, int port, String accountName) {
        super(logger, ctrlHostName, port, accountName);
        // With a parent-built url of X, the result is X/registerDBSession. A request read from a
        // servlet or response keeps the parent's url.
        this.url += "/" + REGISTER_DB_SESSION_URL_SUFFIX;
    }

    public RegisterDBSessionRequest(HttpServletRequest servlet, ILogger logger) throws RequestReadException {
        super(servlet, logger);
    }

    public RegisterDBSessionRequest(IHttpExecutionResponse response, ILogger logger) throws ResponseReadException {
        super(response, logger);
    }

    public RegisterDBSessionRequest(ILogger log) {
        super(log);
    }

    @Override
    protected String getURL() {
        // Returns the suffix alone, without the host or account part of the url.
        return REGISTER_DB_SESSION_URL_SUFFIX;
    }

    @Override
    public String getDTOTag() {
        return REGISTER_DB_SESSION_TAG;
    }

    @Override
    protected String getIdTag() {
        return REGISTER_DB_SESSION_ID_TAG;
    }

    @Override
    protected String getName() {
        return DB_SESSION;
    }
}
