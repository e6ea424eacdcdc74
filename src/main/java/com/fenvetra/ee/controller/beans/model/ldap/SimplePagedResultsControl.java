/*
 * Implements PagedSearchControl with the LDAP simple paged results control. The three-argument
 * search fetches pages of the configured size until the server's cookie is null or empty, and
 * returns all entries together in memory. The five-argument overload fetches a single page of up
 * to resultsCount entries, resuming from cookie bytes the caller supplies. It returns those
 * entries with a cursor holding the next cookie and the more-results flag, to be passed in on the
 * next call. Both overloads overwrite the request's controls and wrap LDAPException in
 * LDAPAccessException.
 */
package com.fenvetra.ee.controller.beans.model.ldap;

import com.fenvetra.ee.controller.api.constants.LDAPExceptionType;
import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;
import com.fenvetra.ee.controller.api.dto.ldap.SimplePagedResultsControlCursor;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.LDAPAccessException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses LDAP paging for large search results.
 */
public class SimplePagedResultsControl implements PagedSearchControl {

    public LdapSearchResults search(LDAPConfiguration configuration, LDAPConnection connection, SearchRequest request,
            int resultsCount, byte[] cookieBytes) throws ServerException {

        // Requests larger than the page size are refused before the server is contacted. With a
        // page size of 500, a count of 1000 throws and 500 is allowed.
        if (resultsCount > configuration.getPageSize()) {
            throw new InternalServerException(
                    "Number of results cannot exceed page threshold set in ldap configuration.");
        }

        SimplePagedResultsControlResults rtn = new SimplePagedResultsControlResults();
        SimplePagedResultsControlCursor cursor = new SimplePagedResultsControlCursor();

        List<SearchResultEntry> results = new ArrayList<SearchResultEntry>();
        ASN1OctetString cookie = null;

        // Null cookie bytes mean the first page, so the search starts from the beginning.
        if (cookieBytes != null) {
            cookie = new ASN1OctetString(cookieBytes);
        }

        try {

            SimplePagedResultsControl control = null;

            com.unboundid.ldap.sdk.controls.SimplePagedResultsControl simplePagedControl = new com.unboundid.ldap.sdk.controls.SimplePagedResultsControl(
                    resultsCount, cookie);

            // setControls replaces any controls already set on the caller's request.
            request.setControls(new Control[]{simplePagedControl});
            SearchResult searchResult = connection.search(request);
            results.addAll(searchResult.getSearchEntries());

            // UnboundID returns null here when the response carries no paged results control.
            com.unboundid.ldap.sdk.controls.SimplePagedResultsControl c = com.unboundid.ldap.sdk.controls.SimplePagedResultsControl.get(searchResult);

            if (c != null && c.getCookie() != null) {
                cursor.setCookie(c.getCookie().getValue());
            }
            else {
               cursor.setCookie(null);
            }
            // Without a response control, the more-results flag keeps the cursor's default value.
            if (c != null) {
               cursor.setMoreResultsAvailable(c.moreResultsToReturn());
            }

        }
        catch (LDAPException le) {
            throw new LDAPAccessException(le, LDAPExceptionType.SIMPLE_PAGED_RESULTS_SEARCH_FAILURE);
        }

        rtn.setResults(results);
        rtn.setCursor(cursor);

        return rtn;

    }

    @Override
    public List<SearchResultEntry> search(LDAPConfiguration configuration, LDAPConnection connection,
            SearchRequest request) throws ServerException {
        List<SearchResultEntry> results = new ArrayList<SearchResultEntry>();
        ASN1OctetString cookie = null;

        do {

            try {
                // The controls are rebuilt on each pass with the latest cookie. On the first pass
                // the cookie is null, which starts the search.
                request.setControls(new Control[]{new com.unboundid.ldap.sdk.controls.SimplePagedResultsControl(configuration
                        .getPageSize(), cookie)});
                SearchResult searchResult = connection.search(request);
                results.addAll(searchResult.getSearchEntries());
                // The cookie is cleared before reading the response, so a response without the
                // control ends the loop instead of reusing the previous cookie.
                cookie = null;
                com.unboundid.ldap.sdk.controls.SimplePagedResultsControl c = com.unboundid.ldap.sdk.controls.SimplePagedResultsControl.get(searchResult);

                if (c != null) {
                    cookie = c.getCookie();
                }
            }
            catch (LDAPException le) {
                throw new LDAPAccessException(le, LDAPExceptionType.SIMPLE_PAGED_RESULTS_SEARCH_FAILURE);
            }
        }
        while ((cookie != null) && (cookie.getValueLength() > 0));
        return results;
    }
}
