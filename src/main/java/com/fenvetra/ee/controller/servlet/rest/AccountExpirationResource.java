/*
 * Exposes account expiration data over GET, as JSON or XML, to system-role callers only. Each
 * public method runs the system-user check and then its protected Internal twin. The twin reads
 * accounts from the injected account manager and copies each into an AccountExpiration through
 * fromDTO. The list endpoint returns one entry per account, and the single endpoint looks an
 * account up by the name in the path.
 */
package com.fenvetra.ee.controller.servlet.rest;

import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;
import com.fenvetra.ee.controller.servlet.rest.dto.AccountExpiration;
import com.sun.jersey.spi.resource.Singleton;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

@Path("/v1/accountexpiration")
@ManagedBean
@Singleton
public class AccountExpirationResource extends APermissionCheckResource
{
    /* ***************    DI  */
    @EJB private IAccountManager accountManager;


    /* ***************    Service methods  */
    @GET
    @Produces({"application/json", "application/xml"})
    public AccountExpiration[] getAllAccountExpirationInfo()
            throws ServerException
    {
        // Runs before any account data is read, so a non-system caller gets a 403 without the
        // account manager being touched.
        checkPermissionForSystemUser();
        return getAllAccountExpirationInfoInternal();
    }

    protected AccountExpiration[] getAllAccountExpirationInfoInternal()
        throws ServerException
    {
        // An empty account array gives an empty response array, and index i of the result always
        // matches index i of the accounts.
        Account[] all = accountManager.getAllAccounts();
        AccountExpiration[] ds = new AccountExpiration[all.length];
        for (int i = 0; i < all.length; i++)
        {
            ds[i] = new AccountExpiration();
            ds[i].fromDTO(all[i]);
        }
        return ds;
    }

    @GET
    @Path("{accountName}")
    @Produces({"application/json", "application/xml"})
    public AccountExpiration getSingleAccountExpirationInfo(@PathParam("accountName") String accountName)
            throws ServerException
    {
        checkPermissionForSystemUser();
        return getSingleAccountExpirationInfoInternal(accountName);
    }

    protected AccountExpiration getSingleAccountExpirationInfoInternal(String accountName)
            throws ServerException
    {
        Account acc = accountManager.getAccountByName(accountName);
        // An unknown name becomes a 404 rather than an empty body.
        if (acc == null)
        {
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }

        AccountExpiration ae = new AccountExpiration();
        ae.fromDTO(acc);

        return ae;
    }

}
