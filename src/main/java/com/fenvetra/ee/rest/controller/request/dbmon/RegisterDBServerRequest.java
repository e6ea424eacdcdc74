/*
 * Gives RegisterDBEntityRequest its server-specific constants: the URL suffix, DTO tag, id tag and
 * display name that the overrides return. The constructors forward to the parent unchanged, except
 * the host-and-port one, which also appends the suffix to the url.
 */
package com.fenvetra.ee.rest.controller.request.dbmon;

import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

import javax.servlet.http.HttpServletRequest;

public class RegisterDBServerRequest extends RegisterDBEntityRequest {
    public static final String REGISTER_DB_SERVER_URL_SUFFIX = "registerDBServer";
    public static final String REGISTER_DB_SERVER_TAG = "DB_SERVER";
    public static final String REGISTER_DB_SERVER_ID_TAG = "DB_SERVER_ID";
    public static final String DB_SERVER = "DB Server";

    public RegisterDBServerRequest(ILogger logger, String ctrlHostName, int port, String accountName) {
        super(logger, ctrlHostName, port, accountName);
        // With a parent-built url of X, the result is X/registerDBServer. The servlet, response
        // and logger-only constructors skip this step.
        this.url += "/" + REGISTER_DB_SERVER_URL_SUFFIX;
    }

    public RegisterDBServerRequest(HttpServletRequest servlet, ILogger logger) throws RequestReadException {
        super(servlet, logger);
    }

    public RegisterDBServerRequest(IHttpExecutionResponse response, ILogger logger) throws ResponseReadException {
        super(response, logger);
    }

    public RegisterDBServerRequest(ILogger log) {
        super(log);
    }

    @Override
    protected String getURL() {
        // Returns only the suffix, not the url assembled in the constructor.
        return REGISTER_DB_SERVER_URL_SUFFIX;
    }

    @Override
    public String getDTOTag() {
        return REGISTER_DB_SERVER_TAG;
    }

    @Override
    protected String getIdTag() {
        return REGISTER_DB_SERVER_ID_TAG;
    }

    @Override
    protected String getName() {
        return DB_SERVER;
    }
}
