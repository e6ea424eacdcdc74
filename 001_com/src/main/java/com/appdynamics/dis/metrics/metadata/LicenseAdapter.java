package com.appdynamics.dis.metrics.metadata;

import com.appdynamics.dis.metrics.LicenseRequest;
import com.appdynamics.dis.metrics.LicenseResponse;

public interface LicenseAdapter {

    LicenseResponse acquireLease(String backend, LicenseRequest request);
}
