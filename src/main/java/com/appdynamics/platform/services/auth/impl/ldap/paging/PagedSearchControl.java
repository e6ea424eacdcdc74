package com.appdynamics.platform.services.auth.impl.ldap.paging;

import com.appdynamics.platform.services.auth.dto.Model;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResultEntry;

import java.util.List;

/**
 * Runs a search page by page with one of the LDAP paging controls and returns all entries.
 */
public interface PagedSearchControl {

    int DEFAULT_PAGE_SIZE = 500;

    List<SearchResultEntry> search(Model.LdapConfiguration ldapConfiguration, LDAPConnection connection,
                                   SearchRequest request) throws LDAPException;
}
