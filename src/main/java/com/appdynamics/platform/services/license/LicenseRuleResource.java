package com.appdynamics.platform.services.license;

import com.appdynamics.platform.services.common.MdsIntercepted;
import com.appdynamics.platform.services.common.annotation.AipControllerResource;
import com.appdynamics.platform.services.license.dto.LicenseRuleDto;
import com.appdynamics.platform.services.license.dto.LicenseRuleEntitlementDto;

import feign.Headers;
import feign.Param;
import feign.RequestLine;

import java.util.List;
import java.util.UUID;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

/**
 * Each method carries both JAX-RS and Feign annotations, so one interface acts as both the server
 * contract and the client proxy.
 */
@AipControllerResource
@Path(LicenseRuleResource.PATH)
@Produces("application/json")
@Consumes("application/json")
@Headers("Accept: application/json")
public interface LicenseRuleResource extends MdsIntercepted {

    /**
     * Shared by server and client routes. The /name/{name} and /accessKey/{accessKey} lookups have
     * two segments, so they do not clash with the one-segment /{licenseRuleId}.
     */
    String PATH = "/v1/license/rules";

    /**
     * POST is for a new rule only; use createOrUpdate (PUT) when the rule may already exist.
     */
    @POST
    @Headers("Content-Type: application/json")
    @RequestLine("POST " + PATH)
    LicenseRuleDto create(final LicenseRuleDto ruleConfiguration);

    /**
     * Retrieve summary data of all license rules
     *
     * @return all license rules
     */
    @GET

    @RequestLine("GET " + PATH)
    List<LicenseRuleDto> getAllSummary();

    /**
     * Retrieves a rule by unique rule id.
     *
     * @param licenseRuleId rule id
     * @return a rule
     */
    @GET
    @RequestLine("GET " + PATH + "/{licenseRuleId}")
    @Path("/{licenseRuleId}")
    public LicenseRuleDto getById(@PathParam("licenseRuleId") @Param("licenseRuleId") final String licenseRuleId);

    /**
     * Retrieves a rule by name.
     *
     * @param name rule name
     * @return a rule
     */
    @GET
    @RequestLine("GET " + PATH + "/name/{name}")
    @Path("/name/{name}")
    public LicenseRuleDto getByName(@PathParam("name") @Param("name") String name);

    /**
     * Retrieves a rule by access key.
     *
     * @param accessKey rule access key
     * @return a rule
     */
    @GET
    @RequestLine("GET " + PATH + "/accessKey/{accessKey}")
    @Path("/accessKey/{accessKey}")
    public LicenseRuleDto getByAccessKey(@PathParam("accessKey") @Param("accessKey") String accessKey);

    /**
     * Update or create a license rule
     *
     * @param ruleConfiguration a license rule
     * @return the license rule
     */
    @PUT
    @Headers("Content-Type: application/json")
    @RequestLine("PUT " + PATH)
    LicenseRuleDto createOrUpdate(final LicenseRuleDto ruleConfiguration);

    /**
     * Removes a license rule
     *
     * @param id a license rule id
     */

    @DELETE
    @RequestLine("DELETE " + PATH + "/{id}")
    @Path("/{id}")
    void delete(@PathParam("id") @Param("id") String id);

    /**
     * Get list of totalRuleLicenseEntitlementPerNode for all rules except the rule passed in
     *
     * @param licenseRuleId target rule to check for conflict
     * @return the entitlements of the other license rules
     */
    @RequestLine("GET " + PATH)
    List<LicenseRuleEntitlementDto> getTotalEntitlementsForOtherLicenseRules(UUID licenseRuleId);

    /**
     * Returns true of an account has license rules.
     *
     * @param accountId the account id
     * @return true if there are license rules configured for an account
     */
    @RequestLine("GET " + PATH)
    boolean hasLicenseRules(UUID accountId);
}
