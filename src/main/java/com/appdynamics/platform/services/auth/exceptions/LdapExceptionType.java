/*
 * Kinds of LDAP failure that an LdapAccessException carries so callers can tell them apart.
 */
package com.appdynamics.platform.services.auth.exceptions;

public enum LdapExceptionType {
    INVALID_CREDENTIALS, UNKNOWN, SEARCH_FAILURE, VIRTUAL_LIST_VIEW_SEARCH_FAILURE,
    SIMPLE_PAGED_RESULTS_SEARCH_FAILURE, INVALID_CONNECTION_CONFIG, INVALID_SEARCH_CONFIG,
    INVALID_SEARCH_FILTER, SECURITY_VIOLATION, NO_CONFIG_FOUND
}
