package com.fenvetra.ee.controller.servlet.api;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;

import com.appdynamics.rest.api.RestAPI;
import com.fenvetra.ee.controller.api.dto.AccountSummary;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;

import java.net.URI;

import javax.ws.rs.core.UriInfo;

import org.testng.annotations.Test;

/**
 * The links of an account read by its id are built on the address the request came to.
 */
public class AccountsResourceTest {

    /**
     * Fetches account 8 through getByAccountId with a UriInfo whose absolute path is the address
     * of the request. It checks that the href of each returned link is that path plus "/" plus the
     * link's name.
     */
    @Test
    public void linksOfAnAccountKeepTheControllerAddress() throws Exception {
        AccountSummary summary = new AccountSummary();
        summary.setId(8);
        summary.setName("customer7");
        IAccountManager accountManager = mock(IAccountManager.class);
        // The current account summary has the same id, 8, as the one requested.
        when(accountManager.getCurrentAccountSummary()).thenReturn(summary);
        UriInfo uri = mock(UriInfo.class);
        when(uri.getAbsolutePath()).thenReturn(URI.create("http://localhost:8090/controller/api/accounts/8"));

        RestAPI.Account account = (RestAPI.Account) new AccountsResource().getByAccountId(8, accountManager, uri, null).getEntity();

        // Checking for links first keeps the loop below from passing when no links are built.
        assertFalse(account.getLinksList().isEmpty());
        for (RestAPI.Link link : account.getLinksList()) {
            assertEquals(link.getHref(), "http://localhost:8090/controller/api/accounts/8/" + link.getName());
        }
    }
}
