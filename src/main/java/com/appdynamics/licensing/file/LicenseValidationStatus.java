package com.appdynamics.licensing.file;

import net.padlocksoftware.license.LicenseStatus;

/**
 * Status of a licence file check, with the time the licence has left in milliseconds.
 */
public class LicenseValidationStatus {

    private final LicenseStatus licenseStatus;
    private final long remainingTime;

    public LicenseValidationStatus(LicenseStatus licenseStatus, long remainingTime) {
        this.licenseStatus = licenseStatus;
        this.remainingTime = remainingTime;
    }

    public LicenseStatus getLicenseStatus() {
        return licenseStatus;
    }

    public long getRemainingTime() {
        return remainingTime;
    }
}
