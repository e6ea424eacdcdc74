package com.fenvetra.ee.controller.beans.model.ldap;

import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResultEntry;

import java.util.Collection;

/**
 * All the pagination, referral and multi-stage start logic will be handled by the manger.
 * 
 * Manager doesn't have access to the connection object.
 * The command provides the request to the manager, the manager uses the request for searching
 * and returns the response to the command, which processes the response.
 */
public interface LDAPSearchCommand {
	
	/**
	 * Return the primary request for this search.
	 * 
	 * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
	 */
	 SearchRequest getPrimaryRequest() throws ServerException;
	
	/**
	 * Initial or primary response received from  ldap server.
	 * process response and build the response if need and return the next chain of command.
	 *  
	 * or return {@link NoOperationSearchCommand}, if nothing to do.<br> 
	 * 
	 * @param entry , ldap response
	 * @return chain of command
	 * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
	 */
	LDAPSearchCommand processPrimaryResponse(SearchResultEntry entry) throws ServerException;
	
	/**
	 * process response from processPrimaryResponse, you need to return the result to the invoker if need as
	 * field in the command.<br>
	 * 
	 * @param entries collection of search  entries from multiple search
	 * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
	 */
	void processSecondaryResponse(Collection<SearchResultEntry> entries) throws ServerException;

	/**
	 * GroupSearchCommand returns the configuration validated in its constructor, so it is never
	 * null there.
	 */
	LDAPConfiguration getConfiguration() throws ServerException;
}
