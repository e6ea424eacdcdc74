/*
 * Declares the JAX-RS contract for managing platform accounts under the path "account". It covers
 * create, update, lookup, listing and delete, reading and regenerating the OAuth secret key,
 * tagging, and JSON export. Account-returning calls can produce either protobuf or JSON. The
 * export calls return a JSON document as a plain string.
 */
package com.appdynamics.platform.services.auth;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.common.dto.CommonModel;

import java.util.Collection;
import java.util.List;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

/**
 * The accounts of the platform.
 */
@Path("account")
public interface AccountResource {

    /**
     * POST and PUT on the same path are told apart only by HTTP method: POST creates, PUT updates.
     */
    @POST
    @Produces({"application/x-protobuf", "application/json"})
    Model.Account createAccount(Model.Account account);

    @PUT
    @Produces({"application/x-protobuf", "application/json"})
    Model.Account updateAccount(Model.Account account);

    /**
     * Lookup by reference uses POST on /get because the ObjectReference travels in the request
     * body, which a GET here does not carry.
     */
    @POST
    @Path("/get")
    @Produces({"application/x-protobuf", "application/json"})
    Model.Account getAccount(CommonModel.ObjectReference accountReference);

    @GET
    @Path("/byName")
    @Produces({"application/x-protobuf", "application/json"})
    Model.Account getAccountByName(@QueryParam("name") String name);

    @GET
    @Path("/all")
    @Produces({"application/x-protobuf", "application/json"})
    List<Model.Account> getAllAccounts();

    /**
     * The id comes as a query parameter and nothing is returned, so a caller gets no account back
     * to confirm the delete.
     */
    @DELETE
    void deleteAccount(@QueryParam("id") String accountId);

    /**
     * Replaces the OAuth secret key of the account and returns the new key.
     */
    @POST
    @Path("/regenerateSecretKey")
    String regenerateOauthSecretKey(@QueryParam("accountId") String accountId);

    /**
     * Reads the current key without changing it, unlike regenerateOauthSecretKey above.
     */
    @GET
    @Path("/secretKey")
    String getOauthSecretKey(@QueryParam("accountId") String accountId);

    /**
     * Adds the tag to the account, replacing the value of a tag with the same name.
     */
    @POST
    @Path("/tag")
    @Produces({"application/x-protobuf", "application/json"})
    Model.Account addOrUpdateTag(CommonModel.Tag tag, @QueryParam("accountId") String accountId);

    /**
     * All accounts as a JSON document.
     */
    @GET
    @Path("/export")
    @Produces("application/json")
    String exportAll();

    /**
     * The two export lookups differ only in the key used, id or name, and both return a JSON
     * string.
     */
    @GET
    @Path("/export/byId")
    @Produces("application/json")
    String exportById(@QueryParam("id") String accountId);

    @GET
    @Path("/export/byName")
    @Produces("application/json")
    String exportByName(@QueryParam("name") String name);
}
