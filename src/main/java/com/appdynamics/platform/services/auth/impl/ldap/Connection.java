package com.appdynamics.platform.services.auth.impl.ldap;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.ldap.command.LdapSearchCommand;
import com.appdynamics.platform.services.auth.impl.ldap.paging.PagedSearchControl;
import com.appdynamics.platform.services.auth.impl.ldap.paging.PagingControlType;
import com.appdynamics.platform.services.auth.impl.ldap.paging.SimplePagedResultsControl;
import com.appdynamics.platform.services.auth.impl.ldap.paging.VirtualListViewSearchControl;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResultEntry;

import java.util.List;

/**
 * An LDAP connection together with the configuration it was opened for. Searches page through
 * the results with the paging control of the configuration when paging is enabled.
 */
public class Connection {

    private final LDAPConnection ldapConnection;
    private final Model.LdapConfiguration ldapConfiguration;

    public Connection(LDAPConnection ldapConnection, Model.LdapConfiguration ldapConfiguration) {
        this.ldapConnection = ldapConnection;
        this.ldapConfiguration = ldapConfiguration;
    }

    public LDAPConnection getLdapConnection() {
        return ldapConnection;
    }

    public Model.LdapConfiguration getLdapConfiguration() {
        return ldapConfiguration;
    }

    /**
     * Runs the primary request of the command and returns all its entries.
     */
    public List<SearchResultEntry> search(LdapSearchCommand command) throws LDAPException {
        SearchRequest request = command.getPrimaryRequest();
        PagedSearchControl pagingControl = selectPagingControl();
        if (pagingControl == null) {
            return ldapConnection.search(request).getSearchEntries();
        }
        return pagingControl.search(ldapConfiguration, ldapConnection, request);
    }

    /**
     * The paging control of the configuration, or null when paging is disabled. An unknown paging
     * type falls back to the simple paged results control.
     */
    PagedSearchControl selectPagingControl() {
        if (!ldapConfiguration.getEnablePaging()) {
            return null;
        }
        PagingControlType type = PagingControlType.fromName(ldapConfiguration.getPagingType());
        if (type == PagingControlType.VIRTUAL_LIST_VIEW_CONTROL) {
            return new VirtualListViewSearchControl();
        }
        return new SimplePagedResultsControl();
    }

    public void close() {
        ldapConnection.close();
    }
}
