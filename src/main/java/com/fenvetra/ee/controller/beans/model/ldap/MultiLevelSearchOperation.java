/*
 * Runs a two-stage LDAP search driven by the command: one primary search, then for each primary
 * entry a secondary search that the command builds from that entry. Non-empty secondary results go
 * back into the command, while the primary results are kept for getLdapSearchResults.
 * setConnection must be called before execute, or the null connection field makes execute throw a
 * NullPointerException.
 */
package com.fenvetra.ee.controller.beans.model.ldap;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.unboundid.ldap.sdk.SearchResultEntry;

import java.util.List;

public class MultiLevelSearchOperation implements LDAPOperation {
    private Connection connection;
    private final LDAPSearchCommand command;
    private LdapSearchResults ldapSearchResults;

    public MultiLevelSearchOperation(LDAPSearchCommand command) {
        this.command = command;
    }

    @Override
    public void execute() throws ServerException {
        LdapSearchResults ldapSearchResults = connection.search(command);
        // Primary results are stored before the loop, so the getter returns them even if a later
        // secondary search throws.
        setLdapSearchResults( ldapSearchResults );
        List<SearchResultEntry> result = ldapSearchResults.getResults();
        for (SearchResultEntry resultItem : result) {
            // Execute Secondary Search.
            LDAPSearchCommand secondarySearch = command.processPrimaryResponse(resultItem);
            // A NoOperationSearchCommand means no secondary search is needed for this entry.
            // Searching with it would fail, because each of its methods throws
            // IllegalOperationException.
            if(secondarySearch instanceof NoOperationSearchCommand) {
                continue;
            }
            LdapSearchResults secondaryLdapResults = connection.search(secondarySearch);
            List<SearchResultEntry> secondaryResults = secondaryLdapResults.getResults();
            // Empty secondary results are not passed to the command.
            if(!secondaryResults.isEmpty()) {
                command.processSecondaryResponse(secondaryResults);
            }
        }
    }

    @Override
    public void setConnection(Connection connection) throws ServerException {
        this.connection = connection;
    }

    public LdapSearchResults getLdapSearchResults() {
        return ldapSearchResults;
    }

    protected void setLdapSearchResults( LdapSearchResults ldapSearchResults ){
        this.ldapSearchResults = ldapSearchResults;
    }
}
