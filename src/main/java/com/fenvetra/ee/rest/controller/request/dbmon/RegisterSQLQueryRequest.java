/*
 * Sets up the shared register-entity request for SQL queries in the same way as the other register
 * requests, and adds group ids to the payload under their own key. The client constructor appends
 * the endpoint suffix to the base address. The servlet, response and logger-only constructors keep
 * the base class behaviour.
 */
package com.fenvetra.ee.rest.controller.request.dbmon;

import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

import javax.servlet.http.HttpServletRequest;

/**
 * A custom request type that registers a new or update an existing sql query
 */
public class RegisterSQLQueryRequest extends RegisterDBEntityRequest {
	public static final String REGISTER_SQL_QUERY_URL_SUFFIX = "registerSQLQuery"; 
	public static final String REGISTER_SQL_QUERY_TAG = "SQL_QUERY";
	public static final String REGISTER_SQL_QUERY_ID_TAG = "SQL_QUERY_ID";
	public static final String REGISTER_SQL_GROUP_ID_TAG = "SQL_GROUP_ID";
	public static final String SQL_QUERY_NAME = "SQL Query";
	
	public RegisterSQLQueryRequest(ILogger logger, String ctrlHostName, int port, String accountName) {
        super(logger, ctrlHostName, port, accountName);
        // Appends after super has built the base address, giving that address plus
        // "/registerSQLQuery".
        this.url += "/" + REGISTER_SQL_QUERY_URL_SUFFIX;
    }
    
    public RegisterSQLQueryRequest(HttpServletRequest servlet, ILogger logger) throws RequestReadException {
        super(servlet, logger);
    }
    
    public RegisterSQLQueryRequest(IHttpExecutionResponse response, ILogger logger) throws ResponseReadException {
        super(response, logger);
    }

    public RegisterSQLQueryRequest(ILogger log) {
        super(log);
    }

	@Override
	protected String getURL() {
		return REGISTER_SQL_QUERY_URL_SUFFIX;
	}

	@Override
	public String getDTOTag() {
		return REGISTER_SQL_QUERY_TAG;
	}

	@Override
	protected String getIdTag() {
		return REGISTER_SQL_QUERY_ID_TAG;
	}

	@Override
	protected String getName() {
		return SQL_QUERY_NAME;
	}
	/**
	 * Shares its key with setGroupIds, so whichever setter runs last decides what is stored.
	 */
	public void setGroupId(String id) {
		this.payload.put(REGISTER_SQL_GROUP_ID_TAG, id);
	}
	
	public void setGroupIds(String[] ids) {
		this.payload.put(REGISTER_SQL_GROUP_ID_TAG, ids);
	}
	/**
	 * The cast only succeeds on a String[] or null. A lone id stored by setGroupId is a String, so
	 * reading it here throws ClassCastException.
	 */
	public String[] getGroupIds() {
		return (String[]) this.payload.get(REGISTER_SQL_GROUP_ID_TAG);
	}
}
