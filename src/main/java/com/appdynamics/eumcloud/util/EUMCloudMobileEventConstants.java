/*
 * Holds 14 string keys for mobile event properties, each value being the lower camel case form of
 * its constant name, with no value repeated.
 */
package com.appdynamics.eumcloud.util;

import java.io.Serializable;

public class EUMCloudMobileEventConstants implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String MOBILE_APP_NAME = "mobileAppName";
    public static final String MOBILE_APP_ID = "mobileAppId";
    public static final String NETWORK_REQUEST_ID = "networkRequestId";
    public static final String NETWORK_REQUEST_EXPERIENCE = "networkRequestExperience";
    public static final String MOBILE_APP_VERSION = "mobileAppVersion";
    /**
     * DEVICE_NAME and DEVICE_MODEL are keys distinct from DEVICE in the browser constants, whose
     * value is plain device.
     */
    public static final String DEVICE_NAME = "deviceName";
    public static final String OS_VERSION = "osVersion";
    public static final String CARRIER = "carrier";
    public static final String CONNECTION_TYPE = "connectionType";
    public static final String HTTP_STATUS_CODE = "httpStatusCode";
    public static final String DEVICE_MODEL = "deviceModel";
    public static final String NETWORK_ERROR = "networkError";
    public static final String NETWORK_REQUEST_TIME = "networkRequestTime";
    public static final String HTTP_ERROR = "httpError";
}
