/*
 * Lists license-type strings for EUM, mobile, synthetic, private-agent, analytics and IoT tiers as
 * compile-time constants, so callers compare them by value.
 */
package com.appdynamics.eumcloud.util;

import com.appdynamics.ui.codegen.annotations.TypeScriptConstantClass;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Defines license types used by UI.
 */
@TypeScriptConstantClass
@UiCodeGen
public class EUMLicenseTypes {

    public static final String EUM_PRO = "EUM_PRO";
    public static final String EUM_LITE = "EUM_LITE";
    /**
     * The PRE_3_9_3 entries are distinct strings from EUM_LITE and MOBILE_LITE, so an equals check
     * against one never matches the other.
     */
    public static final String PRE_3_9_3_EUM_LITE = "PRE_3_9_3_EUM_LITE";
    public static final String PRE_3_9_3_MOBILE_LITE = "PRE_3_9_3_MOBILE_LITE";
    public static final String MOBILE_LITE = "MOBILE_LITE";
    public static final String MOBILE_PRO= "MOBILE_PRO";
    /**
     * The synthetic values carry no product prefix, and SYNTHETIC_PRO, WEB_ANALYTICS and
     * MOBILE_ANALYTICS are all "PRO", so a stored value alone cannot show which of the three it
     * came from, and equals against any of them matches all three.
     */
    public static final String SYNTHETIC_LITE = "LITE";
    public static final String SYNTHETIC_PRO = "PRO";

    public static final String SYNTHETIC_PRIVATE_AGENT_NONE = "PA_NONE";
    public static final String SYNTHETIC_PRIVATE_AGENT_PRO = "PA_PRO";
    public static final String SYNTHETIC_PRIVATE_AGENT_UNLIMITED_LOCATIONS = "PA_UNLIMITED_LOCATIONS";

    public static final String WEB_ANALYTICS = "PRO";
    public static final String MOBILE_ANALYTICS = "PRO";
    public static final String UNIFIED = "UNIFIED";
    
    //IoT licenses
    public static final String IOT_NONE = "IOT_NONE";
    public static final String IOT_PRO = "IOT_PRO";
    public static final String IOT_PEAK = "IOT_PEAK";
}
