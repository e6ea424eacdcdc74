/*
 * Wraps an open UnboundID connection together with its LDAP configuration. It runs a command's
 * primary search request through a paging strategy chosen from that configuration. search picks
 * the control and asks the command for its request. For user searches it may pass offset, count
 * and sort field to a virtual list view control, or count and cookie to a simple paged control.
 * Every other case uses the control's plain search, and the returned results object always carries
 * a non-null list.
 */
package com.fenvetra.ee.controller.beans.model.ldap;

import com.fenvetra.ee.controller.api.constants.PagingControlType;
import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResultEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Connection {
	private final LDAPConnection connection;
	private final LDAPConfiguration configuration;
	private static final Logger logger = Logger.getLogger(Connection.class.getName());
	
	public Connection(LDAPConnection con, LDAPConfiguration configuration){
		this.connection = con;
		this.configuration = configuration;
	}
	
	public LdapSearchResults search(LDAPSearchCommand searchCommand) throws ServerException {


        PagedSearchControl control = selectPagingControl();
        SearchRequest request = searchCommand.getPrimaryRequest();
        if(logger.isLoggable(Level.FINE)){
        	 logger.log(Level.FINE, " LDAPSearchCommand:  "+searchCommand);
             logger.log(Level.FINE, " Generated Request "+ request);
        }

        LdapSearchResults ldapSearchResults = null;
        List<SearchResultEntry> results = null;
        if (searchCommand instanceof UserSearchCommand) {
            UserSearchCommand userSearchCommand = (UserSearchCommand) searchCommand;

            // The virtual list view path is used only when both the result count and the offset
            // are set, meaning not -1. A user search under a virtual list view configuration
            // without them falls through to the plain search below.
            if(control instanceof  VirtualListViewSearchControl && userSearchCommand.getNumberOfResults() != -1
            		&&  userSearchCommand.getOffset() != -1){
            	VirtualListViewSearchControl virtualListViewSearchControl =(VirtualListViewSearchControl)control;
            	ldapSearchResults =virtualListViewSearchControl.search(configuration,connection,request,
            				userSearchCommand.getOffset(),
            				userSearchCommand.getNumberOfResults(),
            				userSearchCommand.getSortField());

            		results = ldapSearchResults.getResults();

	            }else if(control instanceof  SimplePagedResultsControl){
	                	// The count and cookie from the command go to the simple paged control, so
	                	// the caller decides the page size and which page comes next.
	                	SimplePagedResultsControl simplePagedResultsControl  =(SimplePagedResultsControl)control;
	                	ldapSearchResults =simplePagedResultsControl.search(configuration,
	            				connection,
	            				request,
	            				userSearchCommand.getNumberOfResults(),
	            				userSearchCommand.getCookie());

	            		results = ldapSearchResults.getResults();

	                }
           
        }
        // Reached for non-user commands, for the non-paged control, and for virtual list view
        // searches lacking offset or count; the control's plain result list is wrapped here.
        if(ldapSearchResults == null){
        	 ldapSearchResults = new LdapSearchResults(control.search(configuration,connection,request));
             results = ldapSearchResults.getResults();
        }
        // Callers receive an empty list instead of null when the control returned no list.
        if(results == null){
        	results = new ArrayList<SearchResultEntry>();
        	ldapSearchResults.setResults(results);
        }
        if(logger.isLoggable(Level.FINE) && results != null){
            logger.log(Level.FINE, " Response: " + Arrays.toString(results.toArray()));
        }
       
        return ldapSearchResults;
    }
	
	/**
	 * A paging control is returned only when paging is enabled and the type matches; paging
	 * disabled, or enabled with any other type, gives a non-paged search.
	 */
	private PagedSearchControl selectPagingControl() {
        if (configuration.isEnablePaging() && PagingControlType.SIMPLE_PAGED_RESULTS_CONTROL == configuration.getPagingControlType()) {
            return new SimplePagedResultsControl();
        }
        if (configuration.isEnablePaging() && PagingControlType.VIRTUAL_LIST_VIEW_CONTROL == configuration.getPagingControlType()) {
            return new VirtualListViewSearchControl();
        }
        return new NonPagedSearchControl();
    }
}
