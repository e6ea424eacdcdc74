/*
 * Holds platform, manufacturer and crash-type strings for mobile data; PLATFORM_ANDROID has the
 * same value as BrowserDeviceOSConstants.ANDROID, and the crash constants split into kinds
 * (Native, Java) and runtimes (NDK, SDK, .NET).
 */
package com.appdynamics.eumcloud.util;

public class EUMCloudMobileConstants {

    public static final String PLATFORM_IOS = "iOS";
    public static final String PLATFORM_ANDROID = "Android";
    public static final String MANUFACTURER_IOS = "Apple";
    public static final String CRASH_NATIVE = "Native";
    public static final String CRASH_JAVA = "Java";
    public static final String CRASH_RUNTIME_NDK = "NDK";
    public static final String CRASH_RUNTIME_SDK = "SDK";
    public static final String CRASH_RUNTIME_DOT_NET = ".NET";

}
