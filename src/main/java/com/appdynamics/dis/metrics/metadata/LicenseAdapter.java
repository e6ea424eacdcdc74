/*
 * Offers the same lease request either as an rx Observable of the response or as a call that
 * returns the response directly; NodeMetricsConnector uses the direct call.
 */
package com.appdynamics.dis.metrics.metadata;

import com.appdynamics.dis.metrics.LicenseRequest;
import com.appdynamics.dis.metrics.LicenseResponse;
import rx.Observable;

/**
 * Acquires agent license leases for a backend.
 */
public interface LicenseAdapter {

    Observable<LicenseResponse> acquireLeaseAsync(String backend, LicenseRequest request);

    LicenseResponse acquireLease(String backend, LicenseRequest request);
}
