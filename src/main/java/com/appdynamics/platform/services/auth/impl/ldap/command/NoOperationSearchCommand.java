package com.appdynamics.platform.services.auth.impl.ldap.command;

import com.appdynamics.platform.services.auth.dto.Model;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResultEntry;

import java.util.Collection;

/**
 * The command returned when a primary entry needs no secondary search. It must never be run, so
 * every method throws.
 */
public class NoOperationSearchCommand implements LdapSearchCommand {

    private static final String MESSAGE = "No search to run";

    @Override
    public SearchRequest getPrimaryRequest() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public LdapSearchCommand processPrimaryResponse(SearchResultEntry result) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public void processSecondaryResponse(Collection<SearchResultEntry> results) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Model.LdapConfiguration getConfiguration() {
        throw new UnsupportedOperationException(MESSAGE);
    }
}
