/*
 * Gives the shared register-entity request its endpoint and labels for database application names.
 * The client constructor extends the address with the endpoint suffix, and the four overrides hand
 * the base class the suffix, payload tag, id tag and display name it asks for. The other
 * constructors rebuild an instance from an incoming servlet call, a received response or a logger
 * alone, and leave the address as the base class sets it.
 */
package com.fenvetra.ee.rest.controller.request.dbmon;

import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.util.httpclient.HttpExecutionResponse;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

import javax.servlet.http.HttpServletRequest;

/**
 * A custom request type that registers a new or update an existing dbapp name.
 */
public class RegisterDBAppNameRequest extends RegisterDBEntityRequest {
	public static final String REGISTER_DB_APPNAME_URL_SUFFIX = "registerDBAppName"; 
	public static final String REGISTER_DB_APPNAME_TAG = "DB_APPNAME";
	public static final String REGISTER_DB_APPNAME_ID_TAG = "DB_APPNAME_ID";
	public static final String DB_APPNAME = "DB AppName";
	
    public RegisterDBAppNameRequest(ILogger logger, String ctrlHostName, int port, String accountName) {
        super(logger, ctrlHostName, port, accountName);
        // Runs after super has set the base address, so the result is that address plus
        // "/registerDBAppName".
        this.url += "/" + REGISTER_DB_APPNAME_URL_SUFFIX;
    }
    
    public RegisterDBAppNameRequest(HttpServletRequest servlet, ILogger logger) throws RequestReadException {
        super(servlet, logger);
    }
    
    public RegisterDBAppNameRequest(IHttpExecutionResponse response, ILogger logger) throws ResponseReadException {
        super(response, logger);
    }

    public RegisterDBAppNameRequest(ILogger log) {
        super(log);
    }

	@Override
	public HttpExecutionResponse sendRequest() {
		return super.sendRequest();
	}
	
	@Override
	protected String getURL() {
		// Returns only the bare suffix, not the full address built by the client constructor.
		return REGISTER_DB_APPNAME_URL_SUFFIX;
	}

	@Override
	public String getDTOTag() {
		return REGISTER_DB_APPNAME_TAG;
	}

	@Override
	protected String getIdTag() {
		return REGISTER_DB_APPNAME_ID_TAG;
	}

	@Override
	protected String getName() {
		return DB_APPNAME;
	}
}
