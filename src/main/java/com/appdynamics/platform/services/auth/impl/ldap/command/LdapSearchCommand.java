package com.appdynamics.platform.services.auth.impl.ldap.command;

import com.appdynamics.platform.services.auth.dto.Model;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResultEntry;

import java.util.Collection;

/**
 * One LDAP search in up to two levels: the primary request is run first; each entry it returns is
 * handed to {@link #processPrimaryResponse}, which may ask for a secondary search whose entries
 * come back through {@link #processSecondaryResponse}.
 */
public interface LdapSearchCommand {

    SearchRequest getPrimaryRequest();

    /**
     * Handles one entry of the primary search.
     *
     * @return the secondary search to run for this entry, or a {@link NoOperationSearchCommand}
     *         when none is needed
     */
    LdapSearchCommand processPrimaryResponse(SearchResultEntry result);

    /**
     * Handles the entries of the secondary search asked for by the last primary entry.
     */
    void processSecondaryResponse(Collection<SearchResultEntry> results);

    Model.LdapConfiguration getConfiguration();
}
