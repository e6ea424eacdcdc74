/*
 * Registers database programs by naming for RegisterDBEntityRequest the URL suffix, the payload
 * key for the program DTO or DTO array, and the key for the returned id or ids. The inherited DTO
 * and id accessors use these keys alone. The host/port constructor appends the same suffix that
 * getURL returns.
 */
package com.fenvetra.ee.rest.controller.request.dbmon;

import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

import javax.servlet.http.HttpServletRequest;

public class RegisterDBProgramRequest extends RegisterDBEntityRequest {
    public static final String REGISTER_DB_PROGRAM_URL_SUFFIX = "registerDBProgram";
    /**
     * Written by both setDTO and setDTOs, so the last call decides what getDTOs returns.
     */
    public static final String REGISTER_DB_PROGRAM_TAG = "DB_PROGRAM";
    /**
     * A single id and an id array share this key, so getId gives 0 after setIds, and getIds gives
     * an empty array after setId.
     */
    public static final String REGISTER_DB_PROGRAM_ID_TAG = "DB_PROGRAM_ID";
    public static final String DB_PROGRAM = "DB Program";

    public RegisterDBProgramRequest(ILogger logger, String ctrlHostName, int port, String accountName) {
        super(logger, ctrlHostName, port, accountName);
        this.url += "/" + REGISTER_DB_PROGRAM_URL_SUFFIX;
    }

    public RegisterDBProgramRequest(HttpServletRequest servlet, ILogger logger) throws RequestReadException {
        super(servlet, logger);
    }

    public RegisterDBProgramRequest(IHttpExecutionResponse response, ILogger logger) throws ResponseReadException {
        super(response, logger);
    }

    public RegisterDBProgramRequest(ILogger log) {
        super(log);
    }

    @Override
    protected String getURL() {
        // Matches the suffix the host/port constructor appends; the two must change together.
        return REGISTER_DB_PROGRAM_URL_SUFFIX;
    }

    @Override
    public String getDTOTag() {
        return REGISTER_DB_PROGRAM_TAG;
    }

    @Override
    protected String getIdTag() {
        return REGISTER_DB_PROGRAM_ID_TAG;
    }

    @Override
    protected String getName() {
        return DB_PROGRAM;
    }
}
