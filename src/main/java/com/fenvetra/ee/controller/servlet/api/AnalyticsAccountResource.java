/*
 * Admin endpoints under /admin/analytics that push account records to the analytics account
 * manager: one PUT syncs every active account and another syncs a single account by id. Each
 * account is passed to createUpdateAccount as loaded, and neither endpoint checks the caller's
 * role itself.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.metadata.protobuf.generated.AccountProto.Account;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.analytics.account.IAnalyticsAccountManager;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;

import java.util.Collection;
import java.util.Date;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("/admin/analytics")
public class AnalyticsAccountResource {

    @PUT
    @Path("resources/accounts")
    public Response syncAccounts(@Context IAccountManagerInternal accountManager,
                                 @Context IAnalyticsAccountManager analyticsAccountManager) throws ServerException {

        // A failure on one account propagates and stops the loop, leaving the earlier accounts
        // already synced.
        Collection<Account> accounts = getAllAccounts(accountManager);
        for (Account account : accounts) {
            analyticsAccountManager.createUpdateAccount(account);
        }
        return Response.ok().build();
    }

    @PUT
    @Path("resources/accounts/{id}")
    public Response syncAccounts(
            @DefaultValue("-1") @PathParam("id") long id,
            @Context IAccountManagerInternal accountManager,
            @Context IAnalyticsAccountManager analyticsAccountManager) throws ServerException {

        // Catches the -1 default and any other negative id before a lookup is attempted.
        if (id < 0) {
            return Response.status(Response.Status.BAD_REQUEST).entity("An id for an account was not given").build();
        }

        Account account = getAccountById(accountManager, id);
        analyticsAccountManager.createUpdateAccount(account);
        return Response.ok().build();
    }

    private Collection<Account> getAllAccounts(IAccountManagerInternal accountManager) throws ServerException {
        Collection<Account> accounts = accountManager.getAllActiveAccounts();
        return accounts;
    }

    /**
     * Unlike getAllAccounts, this rejects an account whose expiration time is before now with
     * BadRequestException, which JAX-RS answers with 400.
     */
    private Account getAccountById(IAccountManagerInternal accountManager, long id) throws ServerException {
        Account account = accountManager.getAccountProtoByIdInternal(id);
        if(new Date(account.getExpirationDate()).before(new Date())) {
            throw new BadRequestException("Account with id, " + id + ", is expired." );
        }
        return account;
    }
}
