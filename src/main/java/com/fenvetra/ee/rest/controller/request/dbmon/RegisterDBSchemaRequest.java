/*
 * Gives RegisterDBEntityRequest its schema-specific constants: the URL suffix, DTO tag, id tag and
 * display name that the overriding methods return. Each constructor passes its arguments straight
 * to the parent, and the four sibling Register*Request classes in this package follow the same
 * pattern with their own values.
 */
package com.fenvetra.ee.rest.controller.request.dbmon;

import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

import javax.servlet.http.HttpServletRequest;

public class RegisterDBSchemaRequest extends RegisterDBEntityRequest {
    public static final String REGISTER_DB_SCHEMA_URL_SUFFIX = "registerDBSchema";
    public static final String REGISTER_DB_SCHEMA_TAG = "DB_SCHEMA";
    public static final String REGISTER_DB_SCHEMA_ID_TAG = "DB_SCHEMA_ID";
    public static final String DB_SCHEMA = "DB Schema";

    public RegisterDBSchemaRequest(ILogger logger, String ctrlHostName, int port, String accountName) {
        super(logger, ctrlHostName, port, accountName);
        // Only this host-and-port constructor extends the url. If the parent built X, the url
        // becomes X/registerDBSchema; the other constructors leave url as the parent set it.
        this.url += "/" + REGISTER_DB_SCHEMA_URL_SUFFIX;
    }

    public RegisterDBSchemaRequest(HttpServletRequest servlet, ILogger logger) throws RequestReadException {
        super(servlet, logger);
    }

    public RegisterDBSchemaRequest(IHttpExecutionResponse response, ILogger logger) throws ResponseReadException {
        super(response, logger);
    }

    public RegisterDBSchemaRequest(ILogger log) {
        super(log);
    }

    @Override
    protected String getURL() {
        // Returns the bare suffix, not the full url built above.
        return REGISTER_DB_SCHEMA_URL_SUFFIX;
    }

    @Override
    public String getDTOTag() {
        return REGISTER_DB_SCHEMA_TAG;
    }

    @Override
    protected String getIdTag() {
        return REGISTER_DB_SCHEMA_ID_TAG;
    }

    @Override
    protected String getName() {
        return DB_SCHEMA;
    }
}
