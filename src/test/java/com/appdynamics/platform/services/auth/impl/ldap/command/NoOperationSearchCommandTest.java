/*
 * Checks that each of four operations on the no-operation search command throws
 * UnsupportedOperationException. Each test makes its call inside a try block and then calls
 * fail(), which runs only if the call returned normally. The catch block ignores the exception, so
 * an expected throw passes the test.
 */
package com.appdynamics.platform.services.auth.impl.ldap.command;

import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.SearchResultEntry;

import java.util.ArrayList;
import java.util.Collection;

import org.junit.runner.RunWith;
import org.mockito.Mockito;
import org.mockito.junit.MockitoJUnitRunner;
import org.testng.annotations.Test;

import static org.testng.Assert.fail;

/**
 * NoOperationSearchCommand Test.
 */
@RunWith(MockitoJUnitRunner.class)
public class NoOperationSearchCommandTest {

    @Test
    public void testGetPrimaryRequest() {
        NoOperationSearchCommand command = new NoOperationSearchCommand();
        try {
            command.getPrimaryRequest();
            // This line runs only when getPrimaryRequest returns without throwing, and that fails
            // the test.
            fail();
        } catch (UnsupportedOperationException e) {
            // do nothing
        }
    }

    @Test
    public void testProcessPrimaryResponse() {
        NoOperationSearchCommand command = new NoOperationSearchCommand();
        try {
            Collection<Attribute> attributes = new ArrayList<>();
            Control control = Mockito.mock(Control.class);
            // An empty attribute list is enough, because the test expects the call to throw
            // whatever the entry holds.
            SearchResultEntry result = new SearchResultEntry(1, "provName", attributes, new Control[]{control});

            command.processPrimaryResponse(result);
            fail();
        } catch (UnsupportedOperationException e) {
            // do nothing
        }
    }

    @Test
    public void testProcessSecondaryResponse() {
        NoOperationSearchCommand command = new NoOperationSearchCommand();
        try {
            Collection<SearchResultEntry> results = new ArrayList<>();
            // An empty collection is passed because the test expects the call to throw whatever
            // the input is.
            command.processSecondaryResponse(results);
            fail();
        } catch (UnsupportedOperationException e) {
            // do nothing
        }
    }

    @Test
    public void testGetConfiguration() {
        NoOperationSearchCommand command = new NoOperationSearchCommand();
        try {
            command.getConfiguration();
            fail();
        } catch (UnsupportedOperationException e) {
            // do nothing
        }
    }
}
