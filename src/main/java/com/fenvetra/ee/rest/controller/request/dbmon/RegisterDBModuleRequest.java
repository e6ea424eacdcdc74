/*
 * Registers database modules by supplying RegisterDBEntityRequest with a URL suffix, a payload key
 * for the module DTO or DTO array, and a key for the returned id or ids. All inherited DTO and id
 * accessors read and write through these two keys. The host/port constructor appends the same
 * suffix that getURL returns.
 */
package com.fenvetra.ee.rest.controller.request.dbmon;

import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

import javax.servlet.http.HttpServletRequest;

public class RegisterDBModuleRequest extends RegisterDBEntityRequest {
    public static final String REGISTER_DB_MODULE_URL_SUFFIX = "registerDBModule";
    /**
     * Shared by setDTO and setDTOs, so whichever runs last decides what getDTOs returns.
     */
    public static final String REGISTER_DB_MODULE_TAG = "DB_MODULE";
    /**
     * One key serves both a single id and an id array; a single id reads back through getIds as an
     * empty array, and an array reads back through getId as 0.
     */
    public static final String REGISTER_DB_MODULE_ID_TAG = "DB_MODULE_ID";
    public static final String DB_MODULE = "DB Module";

    public RegisterDBModuleRequest(ILogger logger, String ctrlHostName, int port, String accountName) {
        super(logger, ctrlHostName, port, accountName);
        this.url += "/" + REGISTER_DB_MODULE_URL_SUFFIX;
    }

    public RegisterDBModuleRequest(HttpServletRequest servlet, ILogger logger) throws RequestReadException {
        super(servlet, logger);
    }

    public RegisterDBModuleRequest(IHttpExecutionResponse response, ILogger logger) throws ResponseReadException {
        super(response, logger);
    }

    public RegisterDBModuleRequest(ILogger log) {
        super(log);
    }

    @Override
    protected String getURL() {
        // Kept equal to the suffix appended in the host/port constructor.
        return REGISTER_DB_MODULE_URL_SUFFIX;
    }

    @Override
    public String getDTOTag() {
        return REGISTER_DB_MODULE_TAG;
    }

    @Override
    protected String getIdTag() {
        return REGISTER_DB_MODULE_ID_TAG;
    }

    @Override
    protected String getName() {
        return DB_MODULE;
    }
}
