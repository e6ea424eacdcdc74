// Stand-in for the unavailable licence library: only the statuses and the member that the code names.
package net.padlocksoftware.license;

/**
 * Outcome of checking a licence.
 */
public enum LicenseStatus {
    Valid("License is valid"),
    Prior("License is not valid yet"),
    Expired("License has expired"),
    Invalid("License is invalid");

    private final String status;

    LicenseStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
