/*
 * A strategy for running a search request on a connection and returning every matching entry.
 * NonPagedSearchControl sends one request, while SimplePagedResultsControl loops over pages sized
 * from the configuration.
 */
package com.fenvetra.ee.controller.beans.model.ldap;

import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResultEntry;

import java.util.List;

public interface PagedSearchControl {
    List<SearchResultEntry> search(LDAPConfiguration configuration, LDAPConnection connection,
            SearchRequest request) throws ServerException;
}
