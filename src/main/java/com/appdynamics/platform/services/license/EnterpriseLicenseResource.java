package com.appdynamics.platform.services.license;

import com.appdynamics.platform.services.common.annotation.AipControllerResource;
import com.appdynamics.platform.services.license.dto.EnterpriseLicenseDto;
import com.appdynamics.platform.services.license.dto.LicenseModuleType;

import feign.Headers;
import feign.Param;
import feign.RequestLine;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

/**
 * Each method carries both JAX-RS and Feign annotations, so one interface serves as both the
 * server contract and the client proxy.
 */
@AipControllerResource
@Path(EnterpriseLicenseResource.PATH)
@Produces("application/json")
@Consumes("application/json")
@Headers("Accept: application/json")
public interface EnterpriseLicenseResource {

    /**
     * Base for every route below, for example DELETE
     * /v1/license/enterprise-licenses/license-id/{licenseId}.
     */
    String PATH = "/v1/license/enterprise-licenses";

    /**
     * Creates a license.
     *
     * @param license a license instance
     * @return a license instance with an id
     */
    @POST
    @Headers("Content-Type: application/json")
    @RequestLine("POST " + PATH)
    EnterpriseLicenseDto create(final EnterpriseLicenseDto license);

    /**
     * Get all licenses.
     *
     *
     * @return List of licenses
     */
    @GET
    @RequestLine("GET " + PATH)
    List<EnterpriseLicenseDto> getAll();

    /**
     * Gets the license by the unique id.
     *
     * @param id unique id
     * @return an license
     */
    @GET
    @RequestLine("GET " + PATH + "/{id}")
    @Path("/{id}")
    EnterpriseLicenseDto getById(@Param("id") @PathParam("id") String id);

    /**
     * Gets the license by the unique id.
     *
     * @param licenseId unique license id
     * @return an license
     */
    @GET
    @RequestLine("GET " + PATH + "/license-id/{licenseId}")
    @Path("/license-id/{licenseId}")
    EnterpriseLicenseDto getByLicenseId(@Param("licenseId") @PathParam("licenseId") String licenseId);

    /**
     * Retrieves an enterprise license by tenant account id.
     *
     * @param accountId an account tenant account id
     * @return an enterprise license with the given tenant account id
     */
    @GET
    @RequestLine("GET " + PATH + "/account-id/{accountId}")
    @Path("/account-id/{accountId}")
    EnterpriseLicenseDto getByTenantAccountId(@Param("accountId") @PathParam("accountId") String accountId);

    /**
     * Create or Update an enterprise license
     *
     * @param license a license instance
     * @return the updated of new license
     */
    @PUT
    @Headers("Content-Type: application/json")
    @RequestLine("PUT " + PATH)
    EnterpriseLicenseDto createOrUpdate(final EnterpriseLicenseDto license);

    /**
     * Delete a license by unique id
     *
     * @param id the unique license id
     */
    @RequestLine("DELETE " + PATH + "/id/{id}")
    @DELETE
    void deleteById(String id);

    /**
     * Delete a license by licenseId
     *
     * @param licenseId licenseId of the license
     */
    @DELETE
    @RequestLine("DELETE " + PATH + "/license-id/{licenseId}")
    @Path("/license-id/{licenseId}")
    void deleteByLicenceId(@Param("licenseId") @PathParam("licenseId") String licenseId);

    /**
     * Returns nothing on success and reports an invalid module by throwing
     * LicenseValidationException. JAX-RS converts the path value with the enum's valueOf, so it
     * must equal a LicenseModuleType constant name exactly.
     */
    @GET
    @RequestLine("GET " + PATH + "/is-valid/account/{accountId}/type/{type}")
    @Path("/is-valid/account/{accountId}/type/{type}")
    void validateLicenseModule(@Param("accountId") @PathParam("accountId") final String accountId,
                               @Param("type") @PathParam("type") final LicenseModuleType type)
        throws LicenseValidationException;
}
