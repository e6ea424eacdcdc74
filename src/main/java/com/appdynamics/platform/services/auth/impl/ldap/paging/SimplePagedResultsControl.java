/*
 * Reads all entries that match a search by sending it again and again with the simple paged
 * results control. Each request carries the cookie from the server's last response, and every page
 * is gathered into one list held in memory.
 */
package com.appdynamics.platform.services.auth.impl.ldap.paging;

import com.appdynamics.platform.services.auth.dto.Model;
import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging with the RFC 2696 simple paged results control: each page returns a cookie that asks for
 * the next page, until the server returns an empty cookie.
 */
public class SimplePagedResultsControl implements PagedSearchControl {

    @Override
    public List<SearchResultEntry> search(Model.LdapConfiguration ldapConfiguration, LDAPConnection connection,
                                          SearchRequest request) throws LDAPException {
        // A configured page size of zero or below falls back to 500.
        int pageSize = ldapConfiguration.getPageSize() > 0 ? ldapConfiguration.getPageSize() : DEFAULT_PAGE_SIZE;
        // The controls are set on this copy, so the caller's request keeps its own.
        SearchRequest pagedRequest = request.duplicate();
        List<SearchResultEntry> entries = new ArrayList<>();
        ASN1OctetString cookie = null;
        do {
            // The fully qualified name avoids the clash with this class's name. replaceControl
            // swaps out the previous page's control rather than adding a second one, and the null
            // cookie on the first pass asks for the first page.
            pagedRequest.replaceControl(new com.unboundid.ldap.sdk.controls.SimplePagedResultsControl(pageSize, cookie));
            SearchResult result = connection.search(pagedRequest);
            entries.addAll(result.getSearchEntries());
            com.unboundid.ldap.sdk.controls.SimplePagedResultsControl response =
                    com.unboundid.ldap.sdk.controls.SimplePagedResultsControl.get(result);
            // The loop ends when the response has no paging control or reports nothing more. For
            // example, 1200 entries with page size 500 take three searches, returning 500, 500 and
            // 200 entries.
            cookie = response != null && response.moreResultsToReturn() ? response.getCookie() : null;
        } while (cookie != null);
        return entries;
    }
}
