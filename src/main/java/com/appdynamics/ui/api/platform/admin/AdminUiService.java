/*
 * Serves the "admin" JAX-RS path with endpoints that list, read, create, update and delete
 * accounts, reset an account's access key, turn off SAML authentication, and read or set
 * configuration entries. Calls scoped to one account take the numeric account id from the URL.
 * Create, update and setConfigurationItem read a JSON body instead.
 */
package com.appdynamics.ui.api.platform.admin;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.account.AccountListEntry;
import com.appdynamics.ui.common.api.account.AccountUI;
import com.appdynamics.ui.common.api.account.LicenseInfoUI;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.ConfigurationItem;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("admin")
public interface AdminUiService {

    @GET
    @Path("accounts")
    @Produces(MediaType.APPLICATION_JSON)
    public AccountListEntry[] getAccounts() throws ServerException;

    @GET
    @Path("account/{accountId}")
    @Produces(MediaType.APPLICATION_JSON)
    public AccountUI getAccount(@PathParam("accountId") long accountId) throws ServerException;

    @GET
    @Path("licenseInfo/{accountId}")
    @Produces(MediaType.APPLICATION_JSON)
    public LicenseInfoUI getLicenseFile(@PathParam("accountId") long accountId) throws ServerException;

    /**
     * This call changes state, so it is a POST. The account id comes from the path and the
     * resulting Account is returned as JSON. disableSAMLAuthentication has the same shape.
     */
    @POST
    @Path("resetAccountAccessKey/{accountId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Account resetAccountAccessKey(@PathParam("accountId") long accountId) throws ServerException;

    @POST
    @Path("disableSAMLAuthentication/{accountId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Account disableSAMLAuthentication(@PathParam("accountId") long accountId) throws ServerException;

    /**
     * Update and create both take and return AccountUI, not the Account DTO that
     * resetAccountAccessKey returns.
     */
    @POST
    @Path("account/update")
    @Consumes(MediaType.APPLICATION_JSON)
    public AccountUI updateAccount(AccountUI account) throws ServerException;

    @POST
    @Path("account/create")
    @Consumes(MediaType.APPLICATION_JSON)
    public AccountUI createAccount(AccountUI account) throws ServerException;

    @POST
    @Path("account/delete/{accountId}")
    public void deleteAccount(@PathParam("accountId") long accountId) throws ServerException;

    /**
     * There are two configuration reads: properties come back as name/value pairs, and items as
     * ConfigurationItem objects. setConfigurationItem accepts one such item per call.
     */
    @GET
    @Path("configuration/properties")
    @Produces(MediaType.APPLICATION_JSON)
    public NameValuePair[] getConfigurationProperties() throws ServerException;

    @GET
    @Path("configuration")
    @Produces(MediaType.APPLICATION_JSON)
    public ConfigurationItem[] getConfigurationItems() throws ServerException;

    @POST
    @Path("configuration/set")
    @Consumes(MediaType.APPLICATION_JSON)
    public void setConfigurationItem(ConfigurationItem item) throws ServerException;
}
