package com.appdynamics.platform.services.auth.impl.ldap.operation;

import com.appdynamics.platform.services.auth.impl.ldap.Connection;
import com.appdynamics.platform.services.auth.impl.ldap.command.LdapSearchCommand;
import com.appdynamics.platform.services.auth.impl.ldap.command.NoOperationSearchCommand;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchResultEntry;

import java.util.List;

/**
 * Runs a search command on a connection: the primary search first, then for every primary entry
 * the secondary search the command asks for, whose entries go back to the command.
 */
public class MultiLevelSearchOperation {

    private final LdapSearchCommand command;
    private Connection connection;

    public MultiLevelSearchOperation(LdapSearchCommand command) {
        this.command = command;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public LdapSearchCommand getCommand() {
        return command;
    }

    public void execute() throws LDAPException {
        if (connection == null) {
            throw new IllegalStateException("No connection set");
        }
        List<SearchResultEntry> primaryResults = connection.search(command);
        for (SearchResultEntry entry : primaryResults) {
            LdapSearchCommand secondary = command.processPrimaryResponse(entry);
            if (secondary != null && !(secondary instanceof NoOperationSearchCommand)) {
                command.processSecondaryResponse(connection.search(secondary));
            }
        }
    }
}
