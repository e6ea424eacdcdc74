/*
 * Holds the string constants that go into a WaterfallElement's type field to mark which kind of
 * event it is. ErrorWaterfallElement, for example, writes NON_FATAL_ERROR there in its
 * constructor. Each constant is a plain String, so the type field carries the value text and not
 * the constant's name.
 */
package com.appdynamics.ui.api.eum.common.waterfall;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.TypeScriptConstantClass;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * EUM Waterfall Data Type constants are placed into the WaterfallElement.type field in order to markup its actual sub-type.
 */
@TypeScriptConstantClass
@UiCodeGen
@TSCodeGen(exclude = true)
public class WaterfallDataType {
    /**
     * These first three constant names end in _KEY but their values do not, so RESOURCE_KEY puts
     * the text RESOURCE into the type field.
     */
    public static final String RESOURCE_KEY = "RESOURCE";
    public static final String AJAX_KEY = "AJAX";
    public static final String IFRAME_KEY = "IFRAME";
    public static final String CUSTOM_TIMER = "CUSTOM_TIMER";

    public static final String NETWORK_REQUEST = "NETWORK_REQUEST";

    /**
     * The values of these four are spelled NETWORK_REQUESTS_..., with an S, while the constant
     * names and NETWORK_REQUEST above use NETWORK_REQUEST. The stored text therefore differs from
     * the name by one letter, and matching must use the value.
     */
    public static final String NETWORK_REQUEST_NORMAL = "NETWORK_REQUESTS_NORMAL";
    public static final String NETWORK_REQUEST_SLOW = "NETWORK_REQUESTS_SLOW";
    public static final String NETWORK_REQUEST_VERY_SLOW = "NETWORK_REQUESTS_VERY_SLOW";
    public static final String NETWORK_REQUEST_STALL = "NETWORK_REQUESTS_STALL";

    public static final String CRASH = "CRASH";
    public static final String BREADCRUMB = "BREADCRUMB";


    public static final String CUSTOM_METRIC = "CUSTOM_METRIC";
    public static final String INFO_POINT = "INFO_POINT";

    public static final String SYSTEM_EVENT = "SYSTEM_EVENT";
    public static final String UI_EVENT = "UI_EVENT";
    public static final String BROWSER_EVENT = "BROWSER_EVENT";

    public static final String SCRIPT_ERROR = "SCRIPT_ERROR";

    public static final String UNKNOWN = "UNKNOWN";

    public static final String ANR = "ANR";
    /**
     * This is the value that ErrorWaterfallElement's constructor assigns to type.
     */
    public static final String NON_FATAL_ERROR = "NON_FATAL_ERROR";

    public static final String ACTIVITY = "ACTIVITY";
    public static final String ROOT_VIEW = "ROOT_VIEW";
    public static final String SESSION_FRAME = "SESSION_FRAME";
    public static final String SCRIPT_LOG = "SCRIPT_LOG";
    public static final String SCREENSHOT = "SCREENSHOT";
    /**
     * MOBILE_SCREENSHOT and SCREENSHOT are separate values, so a check for one does not match the
     * other.
     */
    public static final String MOBILE_SCREENSHOT = "MOBILE_SCREENSHOT";
    public static final String MOBILE_TOUCH = "MOBILE_TOUCH";

    /**
     * The IoT device constants carry the same IOT_DEVICE_ prefix in both their names and their
     * values.
     */
    public static final String IOT_DEVICE_NETWORK_REQUEST = "IOT_DEVICE_NETWORK_REQUEST";
    public static final String IOT_DEVICE_CUSTOM_EVENT = "IOT_DEVICE_CUSTOM_EVENT";
    public static final String IOT_DEVICE_ERROR_EVENT = "IOT_DEVICE_ERROR_EVENT";

}
