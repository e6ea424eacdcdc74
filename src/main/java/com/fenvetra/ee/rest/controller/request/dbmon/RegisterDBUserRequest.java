/*
 * Gives RegisterDBEntityRequest its user-specific constants: the URL suffix, DTO tag, id tag and
 * display name that the overrides return. The constructors delegate to the parent, and only the
 * host-and-port one appends the suffix to the inherited url.
 */
package com.fenvetra.ee.rest.controller.request.dbmon;

import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

import javax.servlet.http.HttpServletRequest;

public class RegisterDBUserRequest extends RegisterDBEntityRequest {
    public static final String REGISTER_DB_USER_URL_SUFFIX = "registerDBUser";
    public static final String REGISTER_DB_USER_TAG = "DB_USER";
    public static final String REGISTER_DB_USER_ID_TAG = "DB_USER_ID";
    public static final String DB_USER = "DB User";

    public RegisterDBUserRequest(ILogger logger, String ctrlHostName, int port, String accountName) {
        super(logger, ctrlHostName, port, accountName);
        // With a parent-built url of X, the result is X/registerDBUser. The other three
        // constructors do not touch the url.
        this.url += "/" + REGISTER_DB_USER_URL_SUFFIX;
    }

    public RegisterDBUserRequest(HttpServletRequest servlet, ILogger logger) throws RequestReadException {
        super(servlet, logger);
    }

    public RegisterDBUserRequest(IHttpExecutionResponse response, ILogger logger) throws ResponseReadException {
        super(response, logger);
    }

    public RegisterDBUserRequest(ILogger log) {
        super(log);
    }

    @Override
    protected String getURL() {
        // Returns the bare suffix, not the full url built above.
        return REGISTER_DB_USER_URL_SUFFIX;
    }

    @Override
    public String getDTOTag() {
        return REGISTER_DB_USER_TAG;
    }

    @Override
    protected String getIdTag() {
        return REGISTER_DB_USER_ID_TAG;
    }

    @Override
    protected String getName() {
        return DB_USER;
    }
}
