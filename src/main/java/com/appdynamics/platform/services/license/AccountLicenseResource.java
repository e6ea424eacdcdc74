package com.appdynamics.platform.services.license;

import com.appdynamics.platform.services.common.MdsIntercepted;
import com.appdynamics.platform.services.common.annotation.AipControllerResource;
import com.appdynamics.platform.services.license.dto.AccountLicenseDto;

import feign.Headers;
import feign.Param;
import feign.RequestLine;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

/**
 * Externalized REST resource to allow for create, read, and delete of an account license
 *
 */
@AipControllerResource
@Path(AccountLicenseResource.PATH)
@Produces("application/json")
@Consumes("application/json")
@Headers("Accept: application/json")
public interface AccountLicenseResource extends MdsIntercepted {

    String PATH = "/v1/license/account-licenses";

    /**
     * Registers an account license
     * @param accountLicense an account license
     * @return an account license instance with an id
     */
    @RequestLine("POST " + PATH)
    @Headers("Content-Type: application/json")
    AccountLicenseDto create(AccountLicenseDto accountLicense);

    /**
     * Retrieve summary data of all account licenses
     *
     * @return all account licenses
     */
    @GET
    @RequestLine("GET " + PATH)
    List<AccountLicenseDto> getAllSummary();

    /**
     * Update or create an account license
     *
     * @param accountLicense an account license
     * @return the account license
     */
    @PUT
    @Headers("Content-Type: application/json")
    @RequestLine("PUT " + PATH)
    AccountLicenseDto createOrUpdate(AccountLicenseDto accountLicense);

    /**
     * Removes an account license
     *
     * @param id an account license id
     */
    @RequestLine("DELETE " + PATH + "/{id}")
    void delete(String id);

    /**
     * Retrieves an account license by unique id.
     *
     * @param id the account license id
     * @return an account license
     */
    @GET
    @RequestLine("GET " + PATH + "/{id}")
    @Path("/{id}")
    AccountLicenseDto getById(@Param("id") @PathParam("id") String id);

    @GET
    @RequestLine("GET " + PATH + "/account-id/{tenantAccountId}")
    @Path("/account-id/{tenantAccountId}")
    AccountLicenseDto getByTenantAccountId(@Param("tenantAccountId") @PathParam("tenantAccountId") String tenantAccountId);


}
