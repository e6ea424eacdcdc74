/*
 * Serves license leases by forwarding each call to the injected controller bridge. The calls cover
 * checking whether a lease key holds a lease, checking availability, taking a lease, listing an
 * account's lease keys, releasing a lease and switching on diagnostic logging. No state is kept
 * here, and the bridge's results and exceptions pass through unchanged.
 */
package com.appdynamics.platform.services.license.impl;

import com.appdynamics.controller.mds.license.LicenseEnforcerResourceBridge;
import com.appdynamics.platform.services.license.LicenseEnforcerResource;
import com.appdynamics.platform.services.license.dto.DiagLoggingDto;
import com.appdynamics.platform.services.license.dto.LicenseStatusResponseDto;
import com.appdynamics.platform.services.license.model.LeaseKey;
import com.google.inject.Inject;

import java.util.Set;

/**
 * The licence leases of the licence service, through the controller's bridge to it.
 */
public class LicenseEnforcerResourceImpl implements LicenseEnforcerResource {

    private final LicenseEnforcerResourceBridge bridge;

    @Inject
    public LicenseEnforcerResourceImpl(LicenseEnforcerResourceBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public boolean hasLease(LeaseKey leaseKey) {
        return bridge.hasLease(leaseKey);
    }

    @Override
    public LicenseStatusResponseDto verifyLicenseAvailable(LeaseKey leaseKey) {
        return bridge.verifyLicenseAvailable(leaseKey);
    }

    /**
     * The returned status tells whether the lease was granted; when it is not, the response's
     * reason field carries the bridge's explanation.
     */
    @Override
    public LicenseStatusResponseDto lease(LeaseKey id) {
        return bridge.lease(id);
    }

    @Override
    public Set<LeaseKey> getLeases(String accountId) {
        return bridge.getLeases(accountId);
    }

    @Override
    public void release(LeaseKey licenseLeaseRequest) {
        bridge.release(licenseLeaseRequest);
    }

    @Override
    public void enableDiagLogging(DiagLoggingDto diagLogging) {
        bridge.enableDiagLogging(diagLogging);
    }
}
