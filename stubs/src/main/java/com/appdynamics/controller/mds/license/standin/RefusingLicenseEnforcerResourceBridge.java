// Stand-in for the licence service of the metadata services, which is not available: it grants no licence lease.
package com.appdynamics.controller.mds.license.standin;

import com.appdynamics.controller.mds.license.LicenseEnforcerResourceBridge;
import com.appdynamics.platform.services.license.dto.DiagLoggingDto;
import com.appdynamics.platform.services.license.dto.LicenseStatus;
import com.appdynamics.platform.services.license.dto.LicenseStatusResponseDto;
import com.appdynamics.platform.services.license.model.LeaseKey;

import java.util.Collections;
import java.util.Set;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Denies every licence: no lease is available or granted, so there is none to release.
 */
public class RefusingLicenseEnforcerResourceBridge implements LicenseEnforcerResourceBridge {

    static final String REASON = "No licence service is available";

    /**
     * The refusal of a licence change: 403 with the reason as text, which the REST resources answer
     * as it is.
     */
    static WebApplicationException refused() {
        return new WebApplicationException(REASON, Response.status(Response.Status.FORBIDDEN).entity(REASON)
                .type(MediaType.TEXT_PLAIN_TYPE).build());
    }

    @Override
    public LicenseStatusResponseDto verifyLicenseAvailable(LeaseKey leaseKey) {
        return denied();
    }

    @Override
    public void release(LeaseKey leaseKey) {
        // nothing was leased
    }

    @Override
    public LicenseStatusResponseDto lease(LeaseKey leaseKey) {
        return denied();
    }

    @Override
    public void enableDiagLogging(DiagLoggingDto diagLoggingDto) {
        throw refused();
    }

    @Override
    public boolean hasLease(LeaseKey leaseKey) {
        return false;
    }

    @Override
    public Set<LeaseKey> getLeases(String accountId) {
        return Collections.emptySet();
    }

    private static LicenseStatusResponseDto denied() {
        LicenseStatusResponseDto response = new LicenseStatusResponseDto();
        response.setStatus(LicenseStatus.DENIED);
        response.setReason(REASON);
        return response;
    }
}
