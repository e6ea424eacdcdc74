/*
 * String copies of the LicenseModuleType constant names, for code that handles module types as raw
 * strings. Two helpers convert between the uppercase underscore form and the lowercase hyphen
 * form, and a pair of switches maps names to the same numeric codes the enum uses. The codes and
 * names here have to be kept in step with the enum by hand.
 */
package com.appdynamics.platform.services.license.dto;

import com.google.common.collect.ImmutableSet;

import java.util.Locale;
import java.util.Set;

public class LicenseModuleTypeConstants {

    /**
     * Each value equals the matching enum constant's name(), so the strings work with
     * LicenseModuleType.valueOf(String) and with convertFromDatabaseType output.
     */
    public static final String JAVA = "JAVA";
    public static final String DOT_NET = "DOT_NET";
    public static final String MACHINE_AGENT = "MACHINE_AGENT";
    public static final String PHP = "PHP";
    public static final String NODEJS = "NODEJS";
    public static final String NATIVE_SDK = "NATIVE_SDK";
    public static final String NATIVE_WEB_SERVER = "NATIVE_WEB_SERVER";
    public static final String GOLANG_SDK = "GOLANG_SDK";
    public static final String WMB_AGENT = "WMB_AGENT";
    public static final String PYTHON = "PYTHON";
    public static final String APM = "APM";
    public static final String NETVIZ = "NETVIZ";
    public static final String SIM_MACHINE_AGENT = "SIM_MACHINE_AGENT";
    public static final String SERVICE_AVAIL_MON = "SERVICE_AVAIL_MON";
    public static final String DATABASE = "DATABASE";
    public static final String LOG_ANALYTICS = "LOG_ANALYTICS";
    public static final String TRANSACTION_ANALYTICS = "TRANSACTION_ANALYTICS";
    public static final String MOBILE_ANALYTICS = "MOBILE_ANALYTICS";
    public static final String BROWSER_ANALYTICS = "BROWSER_ANALYTICS";
    public static final String SYNTHETIC = "SYNTHETIC";
    public static final String SYNTHETIC_PRIVATE_AGENT = "SYNTHETIC_PRIVATE_AGENT";
    public static final String BROWSER_RUM = "BROWSER_RUM";
    public static final String MOBILE_RUM = "MOBILE_RUM";
    public static final String UNIFIED_RUM = "UNIFIED_RUM";
    public static final String IOT = "IOT";

    /**
     * Narrower than LicenseModuleType.apmLicenseTypes(): it has only the nine language and runtime
     * agents and leaves out APM, MACHINE_AGENT and DATABASE.
     */
    public static final Set<String> APM_AGENT_LICENSE_TYPES = ImmutableSet.<String>builder().add(
            JAVA,
            DOT_NET,
            GOLANG_SDK,
            PHP,
            NODEJS,
            NATIVE_SDK,
            NATIVE_WEB_SERVER,
            PYTHON,
            WMB_AGENT
    ).build();

    /**
     * Example: "sim-machine-agent" becomes "SIM_MACHINE_AGENT". The result is not checked against
     * the constants, so unknown names pass through converted.
     */
    public static String convertFromDatabaseType(String name) {
        String upperName = name.toUpperCase(Locale.ENGLISH);
        upperName = upperName.replace('-', '_');
        return upperName;
    }

    /**
     * Inverse of convertFromDatabaseType, and it gives the same text as
     * LicenseModuleType.getName(): "DOT_NET" becomes "dot-net".
     */
    public static String convertToDatabaseType(String name) {
        String dbTypeName = name.toLowerCase(Locale.ENGLISH);
        dbTypeName = dbTypeName.replace('_', '-');
        return dbTypeName;
    }

    /**
     * Matching is exact and case-sensitive, so "java" or "dot-net" throws IllegalArgumentException
     * and must first go through convertFromDatabaseType; a null string throws NullPointerException
     * from the switch.
     */
    public static int getNumber(String licenseModuleType) {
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
     * Inverse of getNumber for the same 25 codes; returns one of the shared constants above, and
     * unmapped numbers such as 12 throw IllegalArgumentException.
     */
    public static String valueOf(int number) {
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
}
