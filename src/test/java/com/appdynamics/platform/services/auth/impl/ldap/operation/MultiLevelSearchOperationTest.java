/*
 * Checks that MultiLevelSearchOperation runs a two-stage LDAP search when every collaborator is a
 * mock. The operation wraps the primary search command and is handed a mocked connection before
 * execute is called. The stubs make the connection return one entry for the primary command. The
 * command turns that entry into a secondary command, and the connection returns the same list for
 * it. The test passes only if execute passes that list to processSecondaryResponse exactly once.
 */
package com.appdynamics.platform.services.auth.impl.ldap.operation;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.ldap.Connection;
import com.appdynamics.platform.services.auth.impl.ldap.LdapTestHelper;
import com.appdynamics.platform.services.auth.impl.ldap.command.LdapSearchCommand;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.SearchResultEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.mockito.Mockito;
import org.powermock.api.mockito.PowerMockito;
import org.testng.annotations.Test;

public class MultiLevelSearchOperationTest {

    @Test
    public void testExecute() throws Exception {
        final Connection connection = PowerMockito.mock(Connection.class);
        final LdapSearchCommand command = PowerMockito.mock(LdapSearchCommand.class);
        MultiLevelSearchOperation operation = new MultiLevelSearchOperation(command);
        // The connection is set before execute so that the stubbed searches below are reached
        // through it.
        operation.setConnection(connection);
        // A random configuration supplies the attribute names for the entry's login, display name,
        // email and group-membership attributes.
        Model.LdapConfiguration ldapConfiguration = LdapTestHelper.createRandomLdapConfig(UUID.randomUUID().toString());

        String name = "userQueryLogin";
        String displayName = "userQueryDisplay";
        String email = "email@mail.com";
        String provName = "providerUniqueName";
        Attribute attribute1 = new Attribute(ldapConfiguration.getUserQueryLoginAttr(), name);
        Attribute attribute2 = new Attribute(ldapConfiguration.getUserQueryDisplayNameAttr(), displayName);
        Attribute attribute3 = new Attribute(ldapConfiguration.getUserQueryEmailAttr(), email);
        Attribute attribute4 = new Attribute(ldapConfiguration.getUserQueryGroupsMembershipAttr(), new String[]{"group"});

        final Collection<Attribute> ldapAttributes = new ArrayList<>();
        ldapAttributes.add(attribute1);
        ldapAttributes.add(attribute2);
        ldapAttributes.add(attribute3);
        ldapAttributes.add(attribute4);

        Control control = Mockito.mock(Control.class);
        // Entry with message id 1, DN provName, the four attributes and one mocked control. This
        // same instance is what the processPrimaryResponse stub matches.
        SearchResultEntry primarySearchResult = new SearchResultEntry(1, provName, ldapAttributes, new Control[]{control});
        List<SearchResultEntry> searchResults = new ArrayList<>();
        searchResults.add(primarySearchResult);
        PowerMockito.doReturn(searchResults).when(connection).search(command);
        LdapSearchCommand secondarySearch = PowerMockito.mock(LdapSearchCommand.class);
        // This chains the stages: the primary entry is mapped to the secondary mock command.
        PowerMockito.doReturn(secondarySearch).when(command).processPrimaryResponse(primarySearchResult);
        // Reusing searchResults for the secondary search lets the final verify match that list by
        // equality.
        PowerMockito.doReturn(searchResults).when(connection).search(secondarySearch);
        operation.execute();
        // Only the secondary-response call is verified; the primary-response call is stubbed but
        // never checked.
        Mockito.verify(command, Mockito.times(1)).processSecondaryResponse(searchResults);
    }

}
