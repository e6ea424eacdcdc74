/*
 * Registers database clients by fixing three strings for RegisterDBEntityRequest: the URL suffix,
 * the payload key for the client DTO or DTO array, and the key for the returned id or ids. The
 * inherited setDTO, setDTOs, getDTOs, setId, getId, setIds and getIds all work through these keys.
 * The host/port constructor appends the same suffix that getURL returns.
 */
package com.fenvetra.ee.rest.controller.request.dbmon;

import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

import javax.servlet.http.HttpServletRequest;

public class RegisterDBClientRequest extends RegisterDBEntityRequest {
    public static final String REGISTER_DB_CLIENT_URL_SUFFIX = "registerDBClient";
    /**
     * Key under which both setDTO and setDTOs store the client data, so a later call of either
     * replaces the earlier one.
     */
    public static final String REGISTER_DB_CLIENT_TAG = "DB_CLIENT";
    /**
     * Key shared by setId and setIds; getId yields 0 when an id array was stored, and getIds
     * yields an empty array when a single id was.
     */
    public static final String REGISTER_DB_CLIENT_ID_TAG = "DB_CLIENT_ID";
    public static final String DB_CLIENT = "DB Client";

    public RegisterDBClientRequest(ILogger logger, String ctrlHostName, int port, String accountName) {
        super(logger, ctrlHostName, port, accountName);
        this.url += "/" + REGISTER_DB_CLIENT_URL_SUFFIX;
    }

    public RegisterDBClientRequest(HttpServletRequest servlet, ILogger logger) throws RequestReadException {
        super(servlet, logger);
    }

    public RegisterDBClientRequest(IHttpExecutionResponse response, ILogger logger) throws ResponseReadException {
        super(response, logger);
    }

    public RegisterDBClientRequest(ILogger log) {
        super(log);
    }

    @Override
    protected String getURL() {
        // Has to match the suffix the host/port constructor appends.
        return REGISTER_DB_CLIENT_URL_SUFFIX;
    }

    @Override
    public String getDTOTag() {
        return REGISTER_DB_CLIENT_TAG;
    }

    @Override
    protected String getIdTag() {
        return REGISTER_DB_CLIENT_ID_TAG;
    }

    @Override
    protected String getName() {
        return DB_CLIENT;
    }
}
