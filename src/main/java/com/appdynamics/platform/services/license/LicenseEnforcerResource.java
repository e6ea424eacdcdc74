package com.appdynamics.platform.services.license;

import com.appdynamics.platform.services.common.MdsIntercepted;
import com.appdynamics.platform.services.common.annotation.AipControllerResource;
import com.appdynamics.platform.services.license.dto.DiagLoggingDto;
import com.appdynamics.platform.services.license.dto.LicenseStatusResponseDto;
import com.appdynamics.platform.services.license.model.LeaseKey;

import feign.Headers;
import feign.Param;
import feign.RequestLine;

import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

/**
 * Externalized resource to verify and obtain usage leases for licenses.
 *
 */
@AipControllerResource
@Path(LicenseEnforcerResource.PATH)
@Produces("application/json")
@Consumes("application/json")
@Headers("Accept: application/json")
public interface LicenseEnforcerResource extends MdsIntercepted {

    String PATH = "/v1/license/leases";

    /**
     * Verify if the agent has a valid lease to use a license
     *
     *
     * @param leaseKey the lease key
     * @return true if the agent has a lease
     */
    @POST
    @RequestLine("POST " + PATH + "/has-lease")
    @Path("/has-lease")
    @Headers("Content-Type: application/json")
    boolean hasLease(LeaseKey leaseKey);

    /**
     * Verify if a valid agent can continue to use licensed features
     *
     * @param leaseKey the lease key
     * @return the result of attempting to renew the lease.
     */
    @POST
    @RequestLine("POST " + PATH + "/is-license-available")
    @Path("/is-license-available")
    @Headers("Content-Type: application/json")
    LicenseStatusResponseDto verifyLicenseAvailable(LeaseKey leaseKey);

    /**
     * Renew a lease, obtains the current usage count for a specific agent or bucket.
     *
     *
     * @return the result of attempting to renew the lease.
     */
    @PUT
    @RequestLine("PUT " + PATH)
    @Headers("Content-Type: application/json")
    LicenseStatusResponseDto lease(final LeaseKey id);

    @GET
    @RequestLine("GET " + PATH + "?account-id={account-id}")
    @Headers("Content-Type: application/json")
    Set<LeaseKey> getLeases(@QueryParam("account-id") @Param("account-id") String accountId);

    /**
     * Releases the lease to the license
     *
     *
     * @param licenseLeaseRequest the lease key to release
     */
    @DELETE
    @RequestLine("DELETE " + PATH)
    @Headers("Content-Type: application/json")
    void release(final LeaseKey licenseLeaseRequest);

    /**
     * A PUT on its own sub-path, so it does not overlap the bare PUT that renews a lease.
     */
    @PUT
    @RequestLine("PUT " + PATH +"/enable-diag-logging")
    @Path("/enable-diag-logging")
    @Headers("Content-Type: application/json")
    void enableDiagLogging(DiagLoggingDto diagLogging);
}
