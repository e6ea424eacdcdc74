/*
 * Lists the licence module kinds and gives each one three forms: the enum constant, a lowercase
 * hyphenated name, and a numeric code. The name is built in the constructor, and fromName turns it
 * back into the constant. getNumber and valueOf(int) are paired switches that must stay mirror
 * images of each other. Four fixed sets sort the constants into product groups, and each of the 25
 * constants appears in exactly one set.
 */
package com.appdynamics.platform.services.license.dto;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.google.common.collect.ImmutableSet;

import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@UiCodeGen
public enum LicenseModuleType {

    JAVA,
    DOT_NET,
    MACHINE_AGENT,
    PHP,
    NODEJS,
    NATIVE_SDK,
    NATIVE_WEB_SERVER,
    GOLANG_SDK,
    WMB_AGENT,
    PYTHON,
    APM,
    NETVIZ,
    SIM_MACHINE_AGENT,
    SERVICE_AVAIL_MON,
    DATABASE,
    LOG_ANALYTICS,
    TRANSACTION_ANALYTICS,
    MOBILE_ANALYTICS,
    BROWSER_ANALYTICS,
    SYNTHETIC,
    SYNTHETIC_PRIVATE_AGENT,
    BROWSER_RUM,
    MOBILE_RUM,
    UNIFIED_RUM,
    IOT,
    ;


    /**
     * Used only by isValidName to log rejected names at debug level.
     */
    private static final Logger log = LoggerFactory.getLogger(LicenseModuleType.class);

    /**
     * Computed once per constant at construction, e.g. DOT_NET becomes "dot-net" and
     * SIM_MACHINE_AGENT becomes "sim-machine-agent".
     */
    private final String prettyName;

    /**
     * Guava ImmutableSets cannot be modified and keep insertion order, so the accessors below hand
     * them out directly.
     */
    private static final Set<LicenseModuleType> APM_LICENSE_TYPES = ImmutableSet.of(
            JAVA,
            DOT_NET,
            GOLANG_SDK,
            PHP,
            NODEJS,
            NATIVE_SDK,
            NATIVE_WEB_SERVER,
            PYTHON,
            WMB_AGENT,
            APM,
            MACHINE_AGENT,
            DATABASE);

    private static final Set<LicenseModuleType> ANALYTICS_LICENSE_TYPES = ImmutableSet.of(
            LOG_ANALYTICS,
            TRANSACTION_ANALYTICS,
            MOBILE_ANALYTICS,
            BROWSER_ANALYTICS);

    private static final Set<LicenseModuleType> EUM_LICENSE_TYPES = ImmutableSet.of(
            SYNTHETIC,
            SYNTHETIC_PRIVATE_AGENT,
            BROWSER_RUM,
            MOBILE_RUM,
            UNIFIED_RUM,
            IOT);

    private static final Set<LicenseModuleType> INFRA_LICENSE_TYPES = ImmutableSet.of(
            SIM_MACHINE_AGENT,
            SERVICE_AVAIL_MON,
            NETVIZ);

    LicenseModuleType() {
        // Locale.ENGLISH keeps the case mapping the same under every default locale; name() is
        // already set by the Enum superclass constructor when this runs.
        prettyName = name().toLowerCase(Locale.ENGLISH).replace('_', '-');
    }

    public String getName() {
        return prettyName;
    }

    public static Set<LicenseModuleType> apmLicenseTypes() {
        return APM_LICENSE_TYPES;
    }

    public static Set<LicenseModuleType> eumLicenseTypes() {
        return EUM_LICENSE_TYPES;
    }

    public static Set<LicenseModuleType> analyticsLicenseTypes() {
        return ANALYTICS_LICENSE_TYPES;
    }

    public static Set<LicenseModuleType> infraLicenseTypes() {
        return INFRA_LICENSE_TYPES;
    }

    /**
     * The codes are not contiguous: 5, 6, 12 and 25 have no constant. A new constant needs a case
     * here, a matching case in valueOf(int), and the same pair in LicenseModuleTypeConstants. A
     * null argument throws NullPointerException before any case is chosen.
     */
    public static int getNumber(LicenseModuleType licenseModuleType) {
        switch (licenseModuleType) {
            case JAVA:
                return 0;
            case DOT_NET:
                return 1;
            case MACHINE_AGENT:
                return 2;
            case PHP:
                return 3;
            case NODEJS:
                return 4;
            case NATIVE_SDK:
                return 7;
            case NATIVE_WEB_SERVER:
                return 8;
            case GOLANG_SDK:
                return 9;
            case WMB_AGENT:
                return 10;
            case PYTHON:
                return 11;
            case DATABASE:
                return 13;
            case APM:
                return 14;
            case NETVIZ:
                return 15;
            case TRANSACTION_ANALYTICS:
                return 16;
            case MOBILE_ANALYTICS:
                return 17;
            case BROWSER_ANALYTICS:
                return 18;
            case SYNTHETIC:
                return 19;
            case SYNTHETIC_PRIVATE_AGENT:
                return 20;
            case BROWSER_RUM:
                return 21;
            case MOBILE_RUM:
                return 22;
            case SIM_MACHINE_AGENT:
                return 23;
            case IOT:
                return 24;
            case UNIFIED_RUM:
                return 26;
            case SERVICE_AVAIL_MON:
                return 27;
            case LOG_ANALYTICS:
                return 28;
            default:
                throw new IllegalArgumentException("Unexpected license module type");
        }
    }

    /**
     * Inverse of getNumber, so valueOf(getNumber(x)) returns x for every constant; any unlisted
     * number, such as 5 or a negative, throws IllegalArgumentException.
     */
    public static LicenseModuleType valueOf(int number) {
        switch (number) {
            case 0:
                return JAVA;
            case 1:
                return DOT_NET;
            case 2:
                return MACHINE_AGENT;
            case 3:
                return PHP;
            case 4:
                return NODEJS;
            case 7:
                return NATIVE_SDK;
            case 8:
                return NATIVE_WEB_SERVER;
            case 9:
                return GOLANG_SDK;
            case 10:
                return WMB_AGENT;
            case 11:
                return PYTHON;
            case 13:
                return DATABASE;
            case 14:
                return APM;
            case 15:
                return NETVIZ;
            case 16:
                return TRANSACTION_ANALYTICS;
            case 17:
                return MOBILE_ANALYTICS;
            case 18:
                return BROWSER_ANALYTICS;
            case 19:
                return SYNTHETIC;
            case 20:
                return SYNTHETIC_PRIVATE_AGENT;
            case 21:
                return BROWSER_RUM;
            case 22:
                return MOBILE_RUM;
            case 23:
                return SIM_MACHINE_AGENT;
            case 24:
                return IOT;
            case 26:
                return UNIFIED_RUM;
            case 27:
                return SERVICE_AVAIL_MON;
            case 28:
                return LOG_ANALYTICS;
            default:
                throw new IllegalArgumentException("Unexpected license module type");
        }
    }

    public static LicenseModuleType fromName(String name) {
        // Reverses getName: "dot-net" and "DOT-NET" both become "DOT_NET". A null name throws
        // NullPointerException here, before the enum lookup.
        String upperName = name.toUpperCase(Locale.ENGLISH);
        upperName = upperName.replace('-', '_');
        // This resolves to the enum's built-in valueOf(String), not the int overload, and it
        // throws IllegalArgumentException when no constant has that name.
        return LicenseModuleType.valueOf(upperName);
    }

    /**
     * Turns the IllegalArgumentException from fromName into false; a null name still throws
     * NullPointerException, since only IllegalArgumentException is caught.
     */
    public static boolean isValidName(String name) {
        try {
            fromName(name);
            return true;
        } catch (IllegalArgumentException e) {
            log.debug("Invalid license module name: " + name);
        }
        return false;
    }

}
