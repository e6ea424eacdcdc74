/*
 * Contract for licence leases keyed by LeaseKey: verify, lease, release and query them, and switch
 * on diagnostic logging.
 */
package com.appdynamics.controller.mds.license;

import com.appdynamics.platform.services.license.dto.DiagLoggingDto;
import com.appdynamics.platform.services.license.dto.LicenseStatusResponseDto;
import com.appdynamics.platform.services.license.model.LeaseKey;

import java.util.Set;

public interface LicenseEnforcerResourceBridge {

    LicenseStatusResponseDto verifyLicenseAvailable(LeaseKey leaseKey);

    void release(LeaseKey leaseKey);

    LicenseStatusResponseDto lease(LeaseKey leaseKey);

    void enableDiagLogging(DiagLoggingDto diagLoggingDto);

    boolean hasLease(LeaseKey leaseKey);

    /**
     * Lists the leases of one account, by account id as a String.
     */
    Set<LeaseKey> getLeases(String accountId);
}
