/*
 * Declares the JAX-RS endpoints, under the path eumSyntheticCredentialsUiService, for managing
 * synthetic credential vault entries: single create, bulk upload, fetch by key, listing per
 * application, grid data, update and delete. Create, upload and update all take the same add/edit
 * request body, so only the sub-path and HTTP method tell them apart. Every endpoint declares
 * ServerException.
 */
package com.appdynamics.ui.api.eum.synthetic.services;

import com.appdynamics.ui.api.eum.synthetic.dto.credentialVault.EumSynthCredential;
import com.appdynamics.ui.api.eum.synthetic.dto.credentialVault.EumSynthCredentialsAddEditRequest;
import com.appdynamics.ui.api.eum.synthetic.dto.credentialVault.EumSynthCredentialsDataResponse;
import com.appdynamics.ui.api.eum.synthetic.dto.credentialVault.EumSynthCredentialsDeleteRequest;
import com.appdynamics.ui.api.eum.synthetic.dto.credentialVault.EumSynthCredentialsListResponse;
import com.appdynamics.ui.api.eum.synthetic.dto.credentialVault.EumSynthSecureCredentialVaultGridRequest;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * This provides methods to create, fetch, update and delete synthetic credentials.
 */
@UiCodeGen
@Path("eumSyntheticCredentialsUiService")
public interface EumSyntheticCredentialsUiService {

    /**
     * Interface fields are implicitly public, static and final, so this -1 is a constant shared by
     * implementations and callers alike.
     */
    static final int INVALID_APPLICATION_ID = -1;

    @POST
    @Path("create")
    @Consumes(MediaType.APPLICATION_JSON)
    public void createCredential(EumSynthCredentialsAddEditRequest addRequest) throws ServerException;

    /**
     * Same request type as create; only the upload path marks this as the bulk variant.
     */
    @POST
    @Path("upload")
    @Consumes(MediaType.APPLICATION_JSON)
    public void createCredentials(EumSynthCredentialsAddEditRequest uploadRequest) throws ServerException;

    /**
     * The key comes from one URL path segment, so under the default template pattern it cannot
     * contain a slash.
     */
    @GET
    @Path("fetch/{key}")
    @Produces(MediaType.APPLICATION_JSON)
    public EumSynthCredential fetchCredential(@PathParam("key") String key) throws ServerException;

    /**
     * JAX-RS converts the segment to a long, so a non-numeric value fails before this method is
     * called.
     */
    @GET
    @Path("list/{appId}")
    @Produces(MediaType.APPLICATION_JSON)
    public EumSynthCredentialsListResponse fetchCredentialList(@PathParam("appId") long appId) throws ServerException;

    @POST
    @Path("data")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public EumSynthCredentialsDataResponse fetchCredentials(EumSynthSecureCredentialVaultGridRequest request) throws ServerException;

    @PUT
    @Path("update")
    @Consumes(MediaType.APPLICATION_JSON)
    public void updateCredential(EumSynthCredentialsAddEditRequest updateRequest) throws ServerException;

    @POST
    @Path("delete")
    public void deleteCredentials(EumSynthCredentialsDeleteRequest deleteRequest) throws ServerException;
}
