/*
 * Serves as a marker search command. MultiLevelSearchOperation detects it with instanceof and
 * skips the secondary search, and NestedGroupSearchCommand returns it from processPrimaryResponse.
 * Every method throws IllegalOperationException, so any code that tries to build a request,
 * process a response or read configuration from it fails at once.
 */
package com.fenvetra.ee.controller.beans.model.ldap;

import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResultEntry;

import java.util.Collection;

public class NoOperationSearchCommand implements LDAPSearchCommand {
    @Override
    public SearchRequest getPrimaryRequest() throws ServerException {
        throw new IllegalOperationException();
    }

    @Override
    public LDAPSearchCommand processPrimaryResponse(SearchResultEntry entry) throws ServerException {
        throw new IllegalOperationException();
    }

    @Override
    public void processSecondaryResponse(Collection<SearchResultEntry> entries) throws ServerException {
        throw new IllegalOperationException();
    }

    @Override
    public LDAPConfiguration getConfiguration() throws ServerException {
        throw new IllegalOperationException();
    }
}
