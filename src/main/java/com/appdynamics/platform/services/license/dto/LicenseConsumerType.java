/*
 * Gives each constant a lowercase, hyphenated display name, which toString returns instead of the
 * constant name.
 */
package com.appdynamics.platform.services.license.dto;

/**
 * This enum captures all the different components that consume license units.
 */
public enum  LicenseConsumerType {
    JAVA, DOT_NET, MACHINE_AGENT, PHP, GOLANG_SDK, WMB_AGENT, NODEJS, NATIVE_SDK, NATIVE_WEB_SERVER, PYTHON, APM,
    NETVIZ, SIM_MACHINE_AGENT, SERVICE_AVAIL_MON, DATABASE,
    TRANSACTION_ANALYTICS, LOG_ANALYTICS, BROWSER_ANALYTICS, MOBILE_ANALYTICS,
    SYNTHETIC, SYNTHETIC_PRIVATE_AGENT, BROWSER_RUM, MOBILE_RUM, UNIFIED_RUM, IOT, TOTAL;

    private final String prettyName;

    LicenseConsumerType() {
        // Runs once per constant: DOT_NET becomes dot-net and JAVA stays java. name() and valueOf
        // still use the constant spelling, so valueOf("dot-net") throws.
        final String name = name().toLowerCase();
        if (name.indexOf('_') > -1) {
            this.prettyName = name.replace('_', '-');
        } else {
            this.prettyName = name;
        }
    }

    @Override
    public String toString() {
        return prettyName;
    }
}
