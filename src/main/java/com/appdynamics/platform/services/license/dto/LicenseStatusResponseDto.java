package com.appdynamics.platform.services.license.dto;

/**
 * Outcome of a license check, with the reason when the license is not granted.
 */
public class LicenseStatusResponseDto {
    private LicenseStatus status;
    private String reason;

    public LicenseStatus getStatus() {
        return status;
    }

    public void setStatus(LicenseStatus status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
