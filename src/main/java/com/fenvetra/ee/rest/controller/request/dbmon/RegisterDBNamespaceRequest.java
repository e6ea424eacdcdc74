/*
 * Registers database namespaces by giving RegisterDBEntityRequest the URL suffix, the payload key
 * that holds one namespace DTO or an array of them, and the key for the id or ids in the reply.
 * The inherited accessors use only these keys. The host/port constructor appends the same suffix
 * that getURL returns, so both name one endpoint.
 */
package com.fenvetra.ee.rest.controller.request.dbmon;

import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

import javax.servlet.http.HttpServletRequest;

public class RegisterDBNamespaceRequest extends RegisterDBEntityRequest {
    public static final String REGISTER_DB_NAMESPACE_URL_SUFFIX = "registerDBNamespace";
    /**
     * setDTO and setDTOs both write this key, and a later call replaces the value from an earlier
     * one.
     */
    public static final String REGISTER_DB_NAMESPACE_TAG = "DB_NAMESPACE";
    /**
     * Holds either a Long from setId or a long array from setIds; getId returns 0 unless a Long is
     * present, and getIds returns an empty array unless an array is present.
     */
    public static final String REGISTER_DB_NAMESPACE_ID_TAG = "DB_NAMESPACE_ID";
    public static final String DB_NAMESPACE = "DB Namespace";

    public RegisterDBNamespaceRequest(ILogger logger, String ctrlHostName, int port, String accountName) {
        super(logger, ctrlHostName, port, accountName);
        this.url += "/" + REGISTER_DB_NAMESPACE_URL_SUFFIX;
    }

    public RegisterDBNamespaceRequest(HttpServletRequest servlet, ILogger logger) throws RequestReadException {
        super(servlet, logger);
    }

    public RegisterDBNamespaceRequest(IHttpExecutionResponse response, ILogger logger) throws ResponseReadException {
        super(response, logger);
    }

    public RegisterDBNamespaceRequest(ILogger log) {
        super(log);
    }

    @Override
    protected String getURL() {
        // Must stay equal to the suffix the host/port constructor appends.
        return REGISTER_DB_NAMESPACE_URL_SUFFIX;
    }

    @Override
    public String getDTOTag() {
        return REGISTER_DB_NAMESPACE_TAG;
    }

    @Override
    protected String getIdTag() {
        return REGISTER_DB_NAMESPACE_ID_TAG;
    }

    @Override
    protected String getName() {
        return DB_NAMESPACE;
    }
}
