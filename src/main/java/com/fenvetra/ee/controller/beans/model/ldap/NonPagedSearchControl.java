/*
 * Runs one unpaged search and returns all of its entries. The size limit can be capped by a system
 * property that is read once when the class loads. A result code other than SUCCESS and an
 * LDAPSearchException both become an LDAPAccessException of type SEARCH_FAILURE.
 */
package com.fenvetra.ee.controller.beans.model.ldap;

import com.fenvetra.ee.controller.api.constants.LDAPExceptionType;
import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;
import com.fenvetra.ee.controller.api.exceptions.LDAPAccessException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPSearchException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;

import java.util.List;

public class NonPagedSearchControl implements PagedSearchControl {

    private static final String LDAP_MAX_RESULT_SIZE_PROPERTY = "appdynamics.controller.ldap.max.results";
    /**
     * The property is parsed during class initialisation and defaults to 0, which means no cap. A
     * non-numeric value throws there, and the class then cannot be loaded.
     */
    private static final int LDAP_MAX_RESULT_SIZE = Integer.parseInt(System.getProperty(LDAP_MAX_RESULT_SIZE_PROPERTY,
            "0"));

    @Override
    public List<SearchResultEntry> search(LDAPConfiguration configuration, LDAPConnection connection,
            SearchRequest request) throws ServerException {
        try {
            // A value of zero or below leaves the request's own size limit alone. A value of 500
            // sets the limit to 500 on the caller's request object.
            if (LDAP_MAX_RESULT_SIZE > 0) {
                request.setSizeLimit(LDAP_MAX_RESULT_SIZE);
            }
            SearchResult result = connection.search(request);
            // This turns any non-success code that comes back without an exception into a search
            // failure.
            if (ResultCode.SUCCESS != result.getResultCode()) {
                throw new LDAPAccessException("Search Failure " + result.getResultCode(),
                        LDAPExceptionType.SEARCH_FAILURE);
            }
            return result.getSearchEntries();
        } catch (LDAPSearchException lse) {
            throw new LDAPAccessException(lse, LDAPExceptionType.SEARCH_FAILURE);
        }
    }
}
